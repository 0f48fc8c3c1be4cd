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
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Notes each filter the app hands to the renderer, so a test can read the chain and its
 * parameters. Use with @Config(instrumentedPackages = "jp.co.cyberagent.android.gpuimage").
 */
@Implements(GPUImage.class)
public class ShadowGpuRenderer {
    static final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

    @RealObject
    private GPUImage realImage;

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        synchronized (filters) {
            filters.add(filter);
        }
        reflector(Renderer.class, realImage).setFilter(filter);
    }

    @ForType(GPUImage.class)
    interface Renderer {
        @Direct
        void setFilter(GPUImageFilter filter);
    }
}
