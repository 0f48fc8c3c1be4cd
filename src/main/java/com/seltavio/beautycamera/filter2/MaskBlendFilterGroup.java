package com.seltavio.beautycamera.filter2;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.b_2;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.s;
import jp.co.cyberagent.android.gpuimage.v;

public class MaskBlendFilterGroup extends FilterGroupBase {

    /**
     * Entry 0 holds a plain h until setMaskFilter replaces it. Entry 1 is cast to b_2 and to s
     * below.
     */
    public MaskBlendFilterGroup() {
        b(new h());
        b(new b_2());
        b(new h());
    }

    public void setMaskFilter(h filter) {
        m().set(0, filter);
    }

    public void setBlendIntensity(float value) {
        b_2 blendFilter = (b_2) m().get(1);
        blendFilter.a(value);
    }

    @SuppressLint("WrongCall")
    @Override
    public void a(final int textureId, final FloatBuffer cubeBuffer,
            final FloatBuffer textureBuffer) {
        g();
        if (!h()) {
            return;
        }

        // Nothing is drawn when h or i is null.
        if (h == null || i == null) {
            return;
        }

        // Saves the caller's bound framebuffer so the last stage draws back into it.
        IntBuffer currentFrameBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, currentFrameBuffer);
        final int frameBuffer = currentFrameBuffer.get(0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, h[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Entry 0 draws textureId into h[0], entry 1 reads i[0] into h[1], and the last entry
        // reads i[1].
        g.get(0)
        .a(textureId, j, k);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, h[1]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        h secondFilter = g.get(1);
        // The second entry must also be an s, or this cast throws ClassCastException.
        s secondFilter2 =(s)secondFilter;
        ((s) secondFilter).a(textureId, true);
        secondFilter2.a(v.NORMAL, false, true);
        secondFilter.a(i[0], j, k);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // The final target is cleared to a fixed opaque colour, unlike the transparent clears
        // above.
        GLES20.glClearColor(0.8156863F, 0.8392157F, 0.84705883F, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        g.get(g.size() - 1)
        .a(i[1], cubeBuffer, textureBuffer);
    }

}
