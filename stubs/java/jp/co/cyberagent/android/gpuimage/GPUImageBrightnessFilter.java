// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// a brightness filter. It keeps its shader and value; no OpenGL call is made.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    // Adds brightness to each channel; 0 leaves the colour as it is.
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float brightness;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n"
            + "}";

    private float brightness;

    public GPUImageBrightnessFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
