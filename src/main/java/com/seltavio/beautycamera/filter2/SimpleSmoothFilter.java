package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Light finishing blur: half the pixel, half the average of the pixel and its four neighbours,
 * which lie a fixed fraction of the image away.
 */
public class SimpleSmoothFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const highp float sampleStep = 0.002;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 sum = color.rgb;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(sampleStep, 0.0)).rgb;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(sampleStep, 0.0)).rgb;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, sampleStep)).rgb;\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, sampleStep)).rgb;\n"
            + "    gl_FragColor = vec4(mix(color.rgb, sum / 5.0, 0.5), color.a);\n"
            + "}";

    public SimpleSmoothFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
