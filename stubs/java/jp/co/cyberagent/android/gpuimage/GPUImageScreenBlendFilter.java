// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// a screen blend with a second image, by the second image's alpha. It keeps its shader and image;
// no OpenGL call is made.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    lowp vec3 screen = vec3(1.0) - (vec3(1.0) - base.rgb) * (vec3(1.0) - overlay.rgb);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, screen, overlay.a), base.a);\n"
            + "}";

    public GPUImageScreenBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}
