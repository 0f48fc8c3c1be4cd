package com.seltavio.beautycamera;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.h;

/**
 * Notes each filter the app hands to the renderer, so a test can read the chain and its
 * parameters. Use with @Config(instrumentedPackages = "jp.co.cyberagent.android.gpuimage").
 */
@Implements(GPUImage.class)
public class ShadowGpuRenderer {
    static final List<h> filters = new ArrayList<h>();

    @RealObject
    private GPUImage realImage;

    @Implementation
    protected void a(h filter) {
        synchronized (filters) {
            filters.add(filter);
        }
        reflector(Renderer.class, realImage).a(filter);
    }

    @ForType(GPUImage.class)
    interface Renderer {
        @Direct
        void a(h filter);
    }
}
