// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// the base filter. It keeps its shaders and parameters; no OpenGL call is made, so no program is
// ever built and nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    // Passes the texture through unchanged.
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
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

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Called when the program is built. Nothing builds one here.
     */
    public void onInit() {
    }

    /**
     * Called once the program is built. Nothing builds one here.
     */
    public void onInitialized() {
    }

    public int getProgram() {
        return program;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setFloat(int location, float value) {
        floatValues.put(location, value);
    }

    /**
     * Values are kept as they are set, so no work waits for the next draw.
     */
    protected void runPendingOnDrawTasks() {
    }

    /**
     * Draws textureId through this filter. There is no GL here, so nothing is drawn.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }
}
