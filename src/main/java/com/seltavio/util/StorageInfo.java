/*
 * Reports free space on the data partition in megabytes, and returns 100 whenever StatFs fails or
 * reports no free space.
 */
package com.seltavio.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageInfo {
    public float getFreeStorageMb() {
        float freeSize = 100;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();

            // The first division is integer and the second is float: 262144 free blocks of 4096
            // bytes give 1048576 KB, then 1024.0 MB.
            freeSize = stat.getFreeBlocks() * blockSize / 1024 / 1024f;
            Log.e("total size:", totalBlocks * blockSize / 1024 / 1024f + "M");
            Log.e("free size\uff1a", freeSize + "M");
            freeSize = freeSize > 0 ? freeSize : 100;
        } catch (VerifyError e) {
            e.printStackTrace();
            freeSize = 100;
        } catch (Exception e) {
            e.printStackTrace();
            freeSize = 100;
        } catch (Error e) {
            e.printStackTrace();
            freeSize = 100;
        }

        return freeSize;
    }
}
