package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Multiplies each colour by a 3x3 matrix given row by row: red' = m[0] r + m[1] g + m[2] b, and
 * so on. The matrix is written into the shader.
 */
public class ColorMatrixFilter extends GPUImageFilter {

    public ColorMatrixFilter(float[] matrix) {
        super(NO_FILTER_VERTEX_SHADER, buildShader(matrix));
    }

    private static String buildShader(float[] m) {
        // GLSL fills a mat3 column by column, so the rows land in its columns and the colour is
        // multiplied from the left.
        return "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "const mediump mat3 colorMatrix = mat3(" + m[0] + ", " + m[1] + ", " + m[2] + ", "
                + m[3] + ", " + m[4] + ", " + m[5] + ", " + m[6] + ", " + m[7] + ", " + m[8] + ");\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(color.rgb * colorMatrix, color.a);\n"
                + "}";
    }
}
