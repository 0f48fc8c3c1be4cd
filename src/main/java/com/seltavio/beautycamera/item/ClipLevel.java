/*
 * Maps clip levels 0 to 3 to the fraction trimmed from each edge; any other level gives 0.
 */
package com.seltavio.beautycamera.item;

public class ClipLevel {

    public static float toRatio(int level) {
        switch (level) {
            case 0:
                return 0;
            case 1:
                return 0.025f;
            case 2:
                return 0.05f;
            case 3:
                return 0.075f;
        }
        return 0;
    }
}
