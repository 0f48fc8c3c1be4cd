/*
 * Compares two floats after rounding both to scale decimal places, returning
 * BigDecimal.compareTo's -1, 0 or 1. compareFloats uses HALF_UP rounding.
 */
package com.seltavio.beautycamera.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatCompareUtil {

    public static int compareFloats(float each, float theOther, int scale) {
        return compareFloatsWithMode(each, theOther, scale, RoundingMode.HALF_UP);
    }
    
    public static int compareFloatsWithMode(float each, float theOther, int scale, RoundingMode mode) {
        // The float is widened to double first, so 0.1f becomes 0.10000000149011612. At scale 2
        // with HALF_UP it rounds to 0.10 and compares equal to 0.1.
        BigDecimal one = BigDecimal.valueOf(each).setScale(scale, mode);
        BigDecimal two = BigDecimal.valueOf(theOther).setScale(scale, mode);
        return one.compareTo(two);
    }

}
