// Stand-in for Fabric (io.fabric.sdk.android.Fabric): records that the kits were started; no kit
// collects or sends anything.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Kit> kits;

    public static synchronized boolean isInitialized() {
        return kits != null;
    }

    public static synchronized void with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
