/*
 * A single-input GPUImageFilter that screens each pixel with itself and mixes the result back by
 * opacity. The formula 1 - (1 - c) * (1 - c) brightens: a channel of 0.5 becomes 0.75, and opacity
 * 0.5 gives mix(0.5, 0.75, 0.5) = 0.625. Opacity 0 leaves the image unchanged, and 1 gives the
 * full screen result.
 */
package com.seltavio.beautycamera.filter2;

import android.opengl.GLES20;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ScreenBlendFilter extends GPUImageFilter {

    private static final String BLEND_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n"
            + "\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform lowp float opacity;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     highp vec4 textureColor2 = vec4(textureColor.rgb, textureColor.a);\n"
            + "     highp vec4 whiteColor = vec4(1.0);\n"
            + "     highp vec4 lvse = whiteColor - ((whiteColor - textureColor2) * (whiteColor - textureColor));\n"
            + "     gl_FragColor = mix(textureColor, lvse, opacity);\n" + " }";

    private static final String mBlendVertexShader =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private int opacityLocation;
    private float opacity;

    public ScreenBlendFilter() {
        this(1.0f);
    }

    public ScreenBlendFilter(float opacity) {
        super(mBlendVertexShader, BLEND_FRAGMENT_SHADER);
        // Stored so that onInitialized() can re-send it once onInit() has looked up opacityLocation.
        this.opacity = opacity;

    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit() so that getProgram() returns the linked program.
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setOpacity(opacity);
    }

    public void setOpacity(float opacity) {
        // Logs each value under the tag BCImageScreenBlend and keeps it, so any later
        // onInitialized sends the same value again.
        Log.d("BCImageScreenBlend", "" + opacity);
        this.opacity = opacity;
        setFloat(opacityLocation, opacity);
    }
}
