// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// an exposure filter. It keeps its shader and value; no OpenGL call is made.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    // Scales each channel by 2 to the power of the exposure; 0 leaves the colour as it is.
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float exposure;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb * pow(2.0, exposure), color.a);\n"
            + "}";

    private float exposure;

    public GPUImageExposureFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
