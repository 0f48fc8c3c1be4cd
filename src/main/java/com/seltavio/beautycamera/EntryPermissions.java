/*
 * Runs four permission gates in front of EntryActivity actions. Each request method runs the
 * action at once when every permission in its array is held, hands the activity a request object
 * whose proceed re-asks when a rationale is due, and otherwise asks the system directly. Results
 * must come back through onRequestPermissionsResult, which switches on the request code to run the
 * same action or report a denial.
 */
package com.seltavio.beautycamera;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Permission flows for EntryActivity. Each flow pairs one array with one request code: the
 * in-app camera 0 (camera and storage), the gallery picker 1, the recent photo 2 and the system
 * camera's capture 3. SettingPermissions uses 4, so the codes never collide.
 */
final class EntryPermissions {
    private static final String[] cameraAndStoragePermissions;

    private static final String[] storagePermissions;

    private static final String[] recentPhotoPermissions;

    private static final String[] capturePermissions;

    static {
        // The camera flow needs both storage permissions plus CAMERA; hasSelfPermissions passes
        // only when all three are held.
        cameraAndStoragePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The recent-photo and capture arrays hold the same two entries as storagePermissions;
        // only the request code sent with them tells the flows apart when results return.
        recentPhotoPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        capturePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    /**
     * Checks run in the fixed order held, rationale, request; the other three request methods
     * repeat it, differing only in array, action and code.
     */
    static void requestSystemCapture(EntryActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, capturePermissions)) {
            activity.captureImageWithCamera();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, capturePermissions)) {
            // The request object keeps the activity weakly, so a pending rationale prompt does not
            // keep a destroyed activity alive; its proceed sends the same array with code 3.
            activity.proceedStorageAccess(new CapturePermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, capturePermissions, 3);
        }
    }

    static void requestGalleryPicker(EntryActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.openGalleryPicker();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.proceedStorageAccess(new StoragePermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }
    static void requestCamera(EntryActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, cameraAndStoragePermissions)) {
            activity.openCamera();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndStoragePermissions)) {
            // Only the camera flow uses proceedCameraAccess; the gallery, recent-photo and capture
            // flows share proceedStorageAccess.
            activity.proceedCameraAccess(new CameraPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, cameraAndStoragePermissions, 0);
        }
    }

    static void requestRecentPhoto(EntryActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, recentPhotoPermissions)) {
            activity.openRecentPhoto();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, recentPhotoPermissions)) {
            activity.proceedStorageAccess(new RecentPhotoPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, recentPhotoPermissions, 2);
        }
    }

    /**
     * Codes outside 0 to 3 reach the default case, so an unrelated code produces no call.
     */
    static void onRequestPermissionsResult(EntryActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // A grant opens the camera immediately. On denial, the rationale check decides:
                // when the system would no longer show a rationale, showCameraPermissionRationale
                // runs; when it still would, onCameraPermissionDenied runs.
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openCamera();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndStoragePermissions)) {
                    activity.showCameraPermissionRationale();
                } else {
                    activity.onCameraPermissionDenied();
                }
                break;
            case 1:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openGalleryPicker();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                    activity.showStoragePermissionRationale();
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
            case 2:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openRecentPhoto();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, recentPhotoPermissions)) {
                    // The recent-photo denial reuses the storage rationale and denied callbacks,
                    // the same as the gallery case.
                    activity.showStoragePermissionRationale();
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
            case 3:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.captureImageWithCamera();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, capturePermissions)) {
                    // Capture results report through the storage callbacks; its array requests no
                    // CAMERA permission.
                    activity.showStoragePermissionRationale();
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deferred re-request for the recent-photo flow; proceed re-asks with code 2, so the answer
     * lands in case 2.
     */
    private static final class RecentPhotoPermissionRequest implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<EntryActivity> activityRef;

        private RecentPhotoPermissionRequest(EntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // get returns null once the activity is collected; returning early skips the request,
            // and no denial callback runs either.
            EntryActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, recentPhotoPermissions, 2);
        }
    }

    /**
     * Deferred camera re-request; proceed sends all three permissions with code 0 while the
     * activity is still reachable.
     */
    private static final class CameraPermissionRequest implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<EntryActivity> activityRef;

        private CameraPermissionRequest(EntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            EntryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, cameraAndStoragePermissions, 0);
        }
    }

    /**
     * Deferred gallery re-request with code 1, guarded by the same weak-reference check.
     */
    private static final class StoragePermissionRequest implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<EntryActivity> activityRef;

        private StoragePermissionRequest(EntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            EntryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    /**
     * Deferred capture re-request with code 3; a collected activity makes proceed do nothing.
     */
    private static final class CapturePermissionRequest implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<EntryActivity> activityRef;

        private CapturePermissionRequest(EntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            EntryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, capturePermissions, 3);
        }
    }
}
