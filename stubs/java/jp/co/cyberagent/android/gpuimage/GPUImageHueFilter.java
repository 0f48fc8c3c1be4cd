// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// a hue filter. It keeps its shader and angle; no OpenGL call is made.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    // Turns the chroma (I, Q of YIQ) by the angle in degrees; the luma stays.
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float hueAngle;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    float i = dot(color.rgb, vec3(0.596, -0.274, -0.322));\n"
            + "    float q = dot(color.rgb, vec3(0.211, -0.523, 0.312));\n"
            + "    float angle = radians(hueAngle);\n"
            + "    float i2 = i * cos(angle) - q * sin(angle);\n"
            + "    float q2 = i * sin(angle) + q * cos(angle);\n"
            + "    vec3 rgb = vec3(y + 0.956 * i2 + 0.621 * q2,\n"
            + "                    y - 0.272 * i2 - 0.647 * q2,\n"
            + "                    y - 1.106 * i2 + 1.703 * q2);\n"
            + "    gl_FragColor = vec4(rgb, color.a);\n"
            + "}";

    private float hueAngle;

    public GPUImageHueFilter(float hueAngle) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.hueAngle = hueAngle;
    }
}
