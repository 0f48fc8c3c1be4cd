// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// a group of filters applied one after the other. Groups are not flattened: nested groups stay
// entries of their parent. No frame buffers or vertex buffers are made, as nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    // The filters in drawing order. As groups are not flattened, this is also the list
    // getFilters returns.
    protected List<GPUImageFilter> mMergedFilters;
    // Frame buffers and their textures, one per filter but the last.
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    // Vertex and texture coordinates for the group's own draws.
    protected FloatBuffer mGLCubeBuffer;
    protected FloatBuffer mGLTextureBuffer;

    public GPUImageFilterGroup() {
        this(new ArrayList<GPUImageFilter>());
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mMergedFilters = filters;
    }

    public void addFilter(GPUImageFilter filter) {
        mMergedFilters.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return mMergedFilters;
    }
}
