package com.seltavio.beautycamera.util;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Random;

public class GeometryUtil {

    /**
     * Rounds, then moves odd results one step away from zero: 2.4 gives 2, 2.6 gives 4, -2.6 gives
     * -4.
     */
    public static int roundEven(double value) {
        int intVal = (int) Math.round(value);
        return intVal + intVal % 2;
    }

    /**
     * Angle in degrees from start minus end, using asin of the x ratio and then a quadrant shift.
     * Example: start (0,0), end (-1,0) gives 270. Equal points give 0/0, which is NaN.
     */
    public static float angleBetween(PointF start, PointF end) {
        float a = start.x - end.x;
        float b = start.y - end.y;
        double cos = a / Math.sqrt(a * a + b * b);
        if (cos > 1) {
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }
        double radina = Math.asin(cos);
        float angle = (float) (180 * radina / Math.PI);

        if (a >= 0 && b <= 0) {
            // 第一象限
            angle = 360 - angle;
        } else if (a <= 0 && b <= 0) {
            // 第二象限
            angle = -angle;
        } else if (a <= 0 && b >= 0) {
            // 第三象限
            angle = 180 + angle;
        } else if (a >= 0 && b >= 0) {
            // 第四象限
            angle = 180 + angle;
        }

        return angle;
    }
    
    /**
     * Returns degrees in [0,360). Points on an axis take fixed values, and (0,0) gives 0. Example:
     * (1,-1) gives cos 0.707, so 45.
     */
    public static float angleOf(PointF p1) {
        double y= Math.pow(p1.y, 2);
        double x= Math.pow(p1.x, 2);
        double z = Math.pow(p1.x, 2) + Math.pow(p1.y, 2);
        double cos = (z + x - y )/(2 * Math.sqrt(z) * Math.sqrt(x));
        double angel = Math.acos(cos);
        double a = (180 * angel) / Math.PI;

        float angel2;
        if (p1.x > 0 && p1.y > 0) {
            //α∈[270,360]
            angel2 = 360 - (float) a;
        } else if (p1.x < 0 && p1.y > 0) {
            //α∈[180,270]
            angel2 = (float) (180 + a);
        } else if (p1.x < 0 && p1.y < 0) {
            //α∈[90,180]
            angel2 = (float) (180 - a);
        } else if (p1.x > 0 && p1.y < 0) {
            angel2 = (float) a;
        } else if (p1.x > 0 && p1.y == 0) {
            angel2 = 0;
        } else if (p1.x < 0 && p1.y == 0) {
            angel2 = 180;
        } else if (p1.y > 0 && p1.x == 0) {
            angel2 = 270;
        } else if (p1.y < 0 && p1.x == 0) {
            angel2 = 90;
        } else {
            angel2 = 0;
        }
        // Float rounding can produce 360, which wraps to 0.
        if (((int) angel2) >= 360) {
            angel2 = 0;
        }
        return angel2;
    }

    public static float distance(float startX, float startY, float endX, float endY) {
        float x = startX - endX;
        float y = startY - endY;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Result is from min inclusive to max exclusive; max must exceed min or nextInt throws.
     */
    public static int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min) + min;
    }

    /**
     * index must be in 0..8, such as Matrix.MSCALE_X.
     */
    public static float matrixValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * Under rotation this entry is scale times the cosine of the angle.
     */
    public static float matrixScale(Matrix matrix) {
        return matrixValue(matrix, Matrix.MSCALE_X);
    }
}
