/*
 * Stateless static helpers for even rounding, angles of points and vectors in degrees, distances,
 * random integers and reading Matrix entries.
 */
package com.seltavio.beautycamera.util;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Random;

public class GeometryUtil {

    /**
     * Rounds to the nearest int and then adds the remainder mod 2, so odd results move away from
     * zero: 2.6 gives 3 and then 4, 4.2 stays 4, and -3 gets remainder -1 and becomes -4.
     */
    public static int roundEven(double value) {
        int intVal = (int) Math.round(value);
        return intVal + intVal % 2;
    }

    /**
     * Uses the vector from end to start. dx over the length goes through asin, and the sign
     * branches place the result by quadrant. For example, start (1,0) and end (0,0) give dx 1 and
     * dy 0; asin yields 90, and the first branch returns 270. The clamp keeps rounding drift past
     * ±1 from making asin return NaN.
     */
    public static float angleBetween(PointF start, PointF end) {
        float dx = start.x - end.x;
        float dy = start.y - end.y;
        double cos = dx / Math.sqrt(dx * dx + dy * dy);
        if (cos > 1) {
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }
        double radians = Math.asin(cos);
        float angle = (float) (180 * radians / Math.PI);

        if (dx >= 0 && dy <= 0) {
            // 第一象限
            angle = 360 - angle;
        } else if (dx <= 0 && dy <= 0) {
            // 第二象限
            angle = -angle;
        } else if (dx <= 0 && dy >= 0) {
            // 第三象限
            angle = 180 + angle;
        } else if (dx >= 0 && dy >= 0) {
            // 第四象限
            angle = 180 + angle;
        }

        return angle;
    }
    
    /**
     * Law of cosines with sides d, |x| and |y|: (d² + x² - y²) / (2·d·|x|) reduces to |x|/d, so
     * acos gives the angle to the x axis in [0,90]. Worked examples: (1,1) gives 45 and then 360 -
     * 45 = 315; (1,-1) gives 45. Points on an axis take explicit branches because x = 0 would zero
     * the denominator, and the origin returns 0.
     */
    public static float angleOf(PointF point) {
        double ySquared = Math.pow(point.y, 2);
        double xSquared = Math.pow(point.x, 2);
        double distanceSquared = Math.pow(point.x, 2) + Math.pow(point.y, 2);
        double cos = (distanceSquared + xSquared - ySquared)
                / (2 * Math.sqrt(distanceSquared) * Math.sqrt(xSquared));
        double radians = Math.acos(cos);
        double degrees = (180 * radians) / Math.PI;

        float angle;
        if (point.x > 0 && point.y > 0) {
            //α∈[270,360]
            angle = 360 - (float) degrees;
        } else if (point.x < 0 && point.y > 0) {
            //α∈[180,270]
            angle = (float) (180 + degrees);
        } else if (point.x < 0 && point.y < 0) {
            //α∈[90,180]
            angle = (float) (180 - degrees);
        } else if (point.x > 0 && point.y < 0) {
            angle = (float) degrees;
        } else if (point.x > 0 && point.y == 0) {
            angle = 0;
        } else if (point.x < 0 && point.y == 0) {
            angle = 180;
        } else if (point.y > 0 && point.x == 0) {
            angle = 270;
        } else if (point.y < 0 && point.x == 0) {
            angle = 90;
        } else {
            angle = 0;
        }
        // A result that truncates to 360, which the first branch gives when degrees comes out as
        // 0, is folded to 0.
        if (((int) angle) >= 360) {
            angle = 0;
        }
        return angle;
    }

    public static float distance(float startX, float startY, float endX, float endY) {
        float x = startX - endX;
        float y = startY - endY;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns a value in [min, max); Random.nextInt throws IllegalArgumentException when max <=
     * min.
     */
    public static int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min) + min;
    }

    /**
     * index is one of Matrix's nine value positions, such as Matrix.MSCALE_X; the values are read
     * into a fresh array on each call.
     */
    public static float matrixValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    public static float matrixScale(Matrix matrix) {
        return matrixValue(matrix, Matrix.MSCALE_X);
    }
}
