package kr.co.callalin.mdev.android.permission;

/**
 * Gets the outcome of a runtime permission request.
 */
public interface NXRuntimePermissionListener {
    /**
     * grantResults[i] is the outcome for permissions[i]. Both arrays may be empty when the system
     * request is interrupted.
     */
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
