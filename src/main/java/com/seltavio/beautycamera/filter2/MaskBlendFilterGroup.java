package com.seltavio.beautycamera.filter2;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class MaskBlendFilterGroup extends FilterGroupBase {

    /**
     * Entry 0 holds a plain GPUImageFilter until setMaskFilter replaces it. Entry 1 is cast to
     * GPUImageAlphaBlendFilter and to GPUImageTwoInputFilter below.
     */
    public MaskBlendFilterGroup() {
        addFilter(new GPUImageFilter());
        addFilter(new GPUImageAlphaBlendFilter());
        addFilter(new GPUImageFilter());
    }

    public void setMaskFilter(GPUImageFilter filter) {
        getFilters().set(0, filter);
    }

    public void setBlendIntensity(float value) {
        GPUImageAlphaBlendFilter blendFilter = (GPUImageAlphaBlendFilter) getFilters().get(1);
        blendFilter.setMix(value);
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
            final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }

        // Nothing is drawn before the frame buffers exist.
        if (mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }

        // Saves the caller's bound framebuffer so the last stage draws back into it.
        IntBuffer currentFrameBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, currentFrameBuffer);
        final int frameBuffer = currentFrameBuffer.get(0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Entry 0 draws textureId into frame buffer 0, entry 1 reads its texture into frame buffer
        // 1, and the last entry reads texture 1.
        mMergedFilters.get(0).onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The second entry must be a GPUImageTwoInputFilter, or this cast throws
        // ClassCastException.
        GPUImageTwoInputFilter blendFilter = (GPUImageTwoInputFilter) mMergedFilters.get(1);
        blendFilter.setSecondTexture(textureId, true);
        blendFilter.setRotation(Rotation.NORMAL, false, true);
        blendFilter.onDraw(mFrameBufferTextures[0], mGLCubeBuffer, mGLTextureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // The final target is cleared to a fixed opaque colour, unlike the transparent clears
        // above.
        GLES20.glClearColor(0.8156863F, 0.8392157F, 0.84705883F, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        mMergedFilters.get(mMergedFilters.size() - 1)
        .onDraw(mFrameBufferTextures[1], cubeBuffer, textureBuffer);
    }

}
