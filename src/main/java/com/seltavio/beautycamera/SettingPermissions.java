/*
 * Gates SettingActivity.openFolderSelector behind the two storage permissions, using request code
 * 4. requestStorage opens the selector at once when both are held, hands the activity a weakly
 * held re-request when a rationale is due, and otherwise asks the system; results must come back
 * through onRequestPermissionsResult.
 */
package com.seltavio.beautycamera;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class SettingPermissions {
    private static final String[] storagePermissions;

    static {
        storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    static void requestStorage(SettingActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.openFolderSelector();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.proceedWithStoragePermission(new SettingStoragePermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 4);
        }
    }

    static void onRequestPermissionsResult(SettingActivity activity, int requestCode, int[] grantResults) {
        // Only code 4 is handled; any other code returns without a call. On denial,
        // showStorageRationale runs when the system would no longer show a rationale,
        // onPermissionDenied when it still would.
        if (requestCode == 4) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                activity.openFolderSelector();
            } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                activity.showStorageRationale();
            } else {
                activity.onPermissionDenied();
            }
        }
    }

    /**
     * proceed re-asks with code 4 only while the activity is still reachable through the weak
     * reference.
     */
    private static final class SettingStoragePermissionRequest implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<SettingActivity> activityRef;

        private SettingStoragePermissionRequest(SettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SettingActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storagePermissions, 4);
        }
    }
}
