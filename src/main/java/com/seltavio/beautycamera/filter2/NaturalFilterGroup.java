package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.util.BitmapUtil;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

public class NaturalFilterGroup extends FilterGroupBase {

    public NaturalFilterGroup(Context context, int maxFaceCount, float value) {

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(value);
        GPUImageScreenBlendFilter lightFilter = new GPUImageScreenBlendFilter();
        // maxFaceCount is passed both as is and squared; for example, 4 gives 4 and 16.
        lightFilter.setBitmap(BitmapUtil.decodeRawResource(context, R.drawable.light,
                maxFaceCount, maxFaceCount * maxFaceCount));

        LookupFilter lookupFilter = new LookupFilter();
        InputStream lookupInputStream = context.getResources().openRawResource(R.raw.natrual);
        lookupFilter.setLookupTable(lookupInputStream);

        // Stages go to addFilter(...) in this order with the lookup table last. The table's output depends
        // on the colours it receives, so reordering changes the look.
        addFilter(saturationFilter);
        addFilter(lightFilter);
        addFilter(lookupFilter);
    }
}
