// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// a multiply blend with a second image, by the second image's alpha. It keeps its shader and
// image; no OpenGL call is made.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(base.rgb * mix(vec3(1.0), overlay.rgb, overlay.a), base.a);\n"
            + "}";

    public GPUImageMultiplyBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}
