// Stands in for the GPU renderer (an obfuscated fork of GPUImage for Android, not available):
// the base filter. It keeps its shaders and parameters; no OpenGL call is made, so no program is
// ever built and nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class h {

    static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    // Passes the texture through unchanged.
    static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private int program;
    private boolean initialized;
    // Uniform values by location, as the shader would receive them.
    private final Map<Integer, Float> floatValues = new HashMap<Integer, Float>();

    public h() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public h(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Called when the program is built. Nothing builds one here.
     */
    public void r_() {
    }

    /**
     * Called once the program is built. Nothing builds one here.
     */
    public void t_() {
    }

    public int k() {
        return program;
    }

    public boolean h() {
        return initialized;
    }

    public void a(int location, float value) {
        floatValues.put(location, value);
    }

    /**
     * Values are kept as they are set, so no work waits for the next draw.
     */
    protected void g() {
    }

    /**
     * Draws textureId through this filter. There is no GL here, so nothing is drawn.
     */
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }
}
