package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Edge-preserving skin smoothing: each pixel is averaged with radius samples in each of the four
 * directions, each weighted by how close its colour is to the pixel's,
 * exp(-distance^2 / smoothPower). A larger smoothPower smooths stronger; edges, where colours
 * differ much, are kept. The parameters are written into the shader.
 */
public class FaceSmoothFilter extends GPUImageFilter {

    public FaceSmoothFilter(int radius, float smoothPower, int width, int height) {
        super(NO_FILTER_VERTEX_SHADER,
                buildShader(radius, smoothPower, 1.0f / width, 1.0f / height));
    }

    /**
     * stepX and stepY are the distance between samples in texture coordinates (1 / width is one
     * pixel).
     */
    static String buildShader(int radius, float smoothPower, float stepX, float stepY) {
        return "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "const int radius = " + radius + ";\n"
                + "const vec2 texelStep = vec2(" + stepX + ", " + stepY + ");\n"
                + "const float smoothPower = " + smoothPower + ";\n"
                + "vec3 centre;\n"
                + "vec3 sum;\n"
                + "float total;\n"
                + "void addSample(vec2 offset)\n"
                + "{\n"
                + "    vec3 color = texture2D(inputImageTexture, textureCoordinate + offset).rgb;\n"
                + "    vec3 difference = color - centre;\n"
                + "    float weight = exp(-dot(difference, difference) / smoothPower);\n"
                + "    sum += color * weight;\n"
                + "    total += weight;\n"
                + "}\n"
                + "void main()\n"
                + "{\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    centre = color.rgb;\n"
                + "    sum = centre;\n"
                + "    total = 1.0;\n"
                + "    for (int i = 1; i <= radius; i++) {\n"
                + "        vec2 offset = float(i) * texelStep;\n"
                + "        addSample(vec2(offset.x, 0.0));\n"
                + "        addSample(vec2(-offset.x, 0.0));\n"
                + "        addSample(vec2(0.0, offset.y));\n"
                + "        addSample(vec2(0.0, -offset.y));\n"
                + "    }\n"
                + "    gl_FragColor = vec4(sum / total, color.a);\n"
                + "}";
    }
}
