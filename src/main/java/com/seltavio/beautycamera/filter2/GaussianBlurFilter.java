/*
 * Blurs in two passes on top of OffsetFilterGroup. Both passes use the same shader, which averages
 * 2 * radius + 1 texture samples with equal weights along one direction. applyOffsets makes entry
 * 0 step horizontally and entry 1 vertically, each by one pixel in texture coordinates, so the two
 * passes together average a square of pixels.
 */
package com.seltavio.beautycamera.filter2;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GaussianBlurFilter extends OffsetFilterGroup {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "\n"
            + "varying vec2 centerTextureCoordinate;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "gl_Position = position;\n"
            + "\n"
            + "centerTextureCoordinate = inputTextureCoordinate;\n"
            + "}\n";
    // Averages 2 * radius + 1 samples taken along the offset direction
    private static final String FRAGMENT_SHADER = "precision highp float;\n"
            + "\n"
            + "const int radius = $1d;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "uniform float horizontalOffset; \n"
            + "uniform float verticalOffset; \n"
            + "varying vec2 centerTextureCoordinate;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "   highp vec4 fragColor = vec4(0.0);\n"
            + "   for(int i=-radius; i <= radius; i++){"
            + "       fragColor += texture2D(inputImageTexture, centerTextureCoordinate + float(i)*vec2(horizontalOffset, verticalOffset)) / (2.0*float(radius)+1.0);\n"
            + "   }\n"
            + "gl_FragColor = fragColor;\n"
            + "}\n";
    /**
     * The default 10 is overwritten by the constructor; the shaders use the radius inlined by
     * buildShader.
     */
    private int radius = 10;
    /**
     * Image size in pixels, used to turn a one-pixel step into a texture-coordinate offset; a
     * value of 0 makes the offset infinite.
     */
    private float height;
    private float width;

    public GaussianBlurFilter(int radius, int width, int height) {
        // Each pass gets its own copy of the shader with the radius inlined as a constant, because
        // a GLSL ES loop bound must be a constant.
        super(VERTEX_SHADER, buildShader(radius),
                VERTEX_SHADER, buildShader(radius));
        this.radius = radius;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyOffsets() {
        // With width 720 and scale 1 the horizontal step is 1/720, about 0.00139, so radius 10
        // reaches 10 pixels on each side.
        float horizontalScale = getHorizontalScale();

        GPUImageFilter gpuImageFilter = getFilters().get(0);

        // Uniform locations are looked up on each call, which needs a current GL context and
        // linked programs.
        int horizontalOffsetLocation = GLES20.glGetUniformLocation(gpuImageFilter.getProgram(),
                "horizontalOffset");
        gpuImageFilter.setFloat(horizontalOffsetLocation, horizontalScale / width);

        int verticalOffsetLocation = GLES20.glGetUniformLocation(gpuImageFilter.getProgram(),
                "verticalOffset");
        gpuImageFilter.setFloat(verticalOffsetLocation, 0f);

        float vericalScale = getVerticalScale();
        gpuImageFilter = getFilters().get(1);

        horizontalOffsetLocation = GLES20.glGetUniformLocation(gpuImageFilter.getProgram(),
                "horizontalOffset");
        gpuImageFilter.setFloat(horizontalOffsetLocation, 0f);
        verticalOffsetLocation = GLES20.glGetUniformLocation(gpuImageFilter.getProgram(), "verticalOffset");
        gpuImageFilter.setFloat(verticalOffsetLocation, vericalScale / height);
    }

    /**
     * Replaces the "$1d" marker with the decimal radius, so 4 gives "const int radius = 4;";
     * radius 0 samples only the centre.
     */
    public static String buildShader(int radius) {

        return FRAGMENT_SHADER.replace("$1d", radius+"");
    }

    @Override
    public float getVerticalScale() {
        return 1;
    }

    @Override
    public float getHorizontalScale() {
        return 1;
    }

}
