// Stands in for the GPU renderer (an obfuscated fork of GPUImage for Android, not available):
// a group of filters applied one after the other. Groups are not flattened: nested groups stay
// entries of their parent. No frame buffers or vertex buffers are made, as nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class i extends h {

    // The filters in drawing order (getFilters returns this list).
    protected List<h> g;
    // Frame buffers and their textures, one per filter but the last.
    protected int[] h;
    protected int[] i;
    // Vertex and texture coordinates for the group's own draws.
    protected FloatBuffer j;
    protected FloatBuffer k;

    public i() {
        this(new ArrayList<h>());
    }

    public i(List<h> filters) {
        g = filters;
    }

    public void b(h filter) {
        g.add(filter);
    }

    public List<h> m() {
        return g;
    }
}
