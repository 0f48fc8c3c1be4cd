// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// a colour lookup through a 512x512 table image (64 levels per channel, 8x8 tiles of 64x64, the
// tile chosen by blue). It keeps its shader and table image; no OpenGL call is made.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float level = color.b * 63.0;\n"
            + "    highp float low = floor(level);\n"
            + "    highp float high = ceil(level);\n"
            + "    highp vec2 tileLow = vec2(mod(low, 8.0), floor(low / 8.0));\n"
            + "    highp vec2 tileHigh = vec2(mod(high, 8.0), floor(high / 8.0));\n"
            + "    highp vec2 inTile = vec2(0.5 / 512.0) + color.rg * (63.0 / 512.0);\n"
            + "    lowp vec4 lowColor = texture2D(inputImageTexture2, tileLow * 0.125 + inTile);\n"
            + "    lowp vec4 highColor = texture2D(inputImageTexture2, tileHigh * 0.125 + inTile);\n"
            + "    gl_FragColor = vec4(mix(lowColor, highColor, fract(level)).rgb, color.a);\n"
            + "}";

    public GPUImageLookupFilter() {
        super(FRAGMENT_SHADER);
    }
}
