/*
 * Applies a single stage: a colour lookup table loaded from the story raw resource into a
 * LookupFilter.
 */
package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

public class StoryFilterGroup extends FilterGroupBase {

    public StoryFilterGroup(Context context, int maxFacetCount) {

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.story);
        lookupFilter.setLookupTable(inputStream);

        addFilter(lookupFilter);

    }
}
