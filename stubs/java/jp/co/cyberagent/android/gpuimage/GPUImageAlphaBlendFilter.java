// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// a blend of the image with a second image, by the second image's alpha times the mix. It keeps
// its shader and mix; no OpenGL call is made.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageAlphaBlendFilter extends GPUImageTwoInputFilter {

    // 0 gives the first image, 1 the second (where it is opaque).
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float mixturePercent;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * mixturePercent), base.a);\n"
            + "}";

    private float mix = 0.5f;

    public GPUImageAlphaBlendFilter() {
        super(FRAGMENT_SHADER);
    }

    public void setMix(float mix) {
        this.mix = mix;
    }
}
