/*
 * Lets a user pick or capture a file. show first requests camera permission, plus write-storage
 * permission up to Android 9, and once every permission is granted it builds a system chooser that
 * combines a get-content picker with camera and camcorder options. Before launching, it registers
 * a result handler with NPActivityResultManager under REQUEST_FILECHOOSER_EX. For photos, an empty
 * MediaStore image entry is created up front as the camera's output target; the handler deletes it
 * when it goes unused and passes the listener either a content URI string or null.
 */
package kr.co.callalin.mdev.android.web;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.callalin.android.sns.google.util.NXPGooglePlayGamesUtil;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPFileChooser {

    /**
     * Ties the chooser launch to its registered result callback, so registerActivityResultCallback
     * and startActivityForResult must use the same value.
     */
    private static final int REQUEST_FILECHOOSER_EX = 0x270B;

    /**
     * Inserts a new row into the images collection named photo_ plus the current epoch
     * milliseconds plus .jpg; API 29 and later address the primary external volume explicitly. The
     * result is null if the provider refuses the insert, and the caller then offers no camera
     * option.
     */
    private static Uri createPhotoFile(Context context)
    {
        Uri contentUri;
        ContentResolver contentResolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= 29) {
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + new Date().getTime() + ".jpg");
        return contentResolver.insert(contentUri, contentValues);
    }

    /**
     * cameraPhotoPath is the URI made before launch, or null when no camera option was offered.
     * The pre-created entry is removed if no photo was taken into it.
     */
    private static void registerActivityResultCallback(final Context context, final String cameraPhotoPath, final NXPFileChooserListener fileChooserListener)
    {
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_FILECHOOSER_EX, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The placeholder is deleted when the chooser was cancelled or failed, or when the
                // result carries a URI other than the placeholder, meaning existing content was
                // picked. A successful result with no URI is taken as a photo written into the
                // placeholder, so the placeholder is kept.
                if (cameraPhotoPath != null
                        && (resultCode != Activity.RESULT_OK
                            || (data != null && data.getData() != null && !cameraPhotoPath.equals(data.getDataString())))) {
                    context.getContentResolver().delete(Uri.parse(cameraPhotoPath), null, null);
                }

                // The cleanup above runs before this check, so it happens even when there is no
                // listener.
                if (fileChooserListener == null) {
                    return;
                }

                if (resultCode != Activity.RESULT_OK) {
                    fileChooserListener.onReceiveResult(null);
                    return;
                }

                String newCameraPhotoPath = null;
                // Camera apps that write to EXTRA_OUTPUT can return no data URI, so the
                // placeholder URI is reported instead; when no placeholder was made, as in a
                // video-only chooser, this reports null.
                if (data == null || data.getData() == null) {
                    newCameraPhotoPath = cameraPhotoPath;
                } else {
                    newCameraPhotoPath = data.getDataString();
                }
                fileChooserListener.onReceiveResult(newCameraPhotoPath);
            }
        });
    }

    public static void show(@NonNull final Activity activity, @Nullable String title, @Nullable String acceptType, final NXPFileChooserListener fileChooserListener)
    {
        NXToyLocaleManager localeMgr = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        NXPRequestPermissionInfo.Builder permissionInfoBuilder = new NXPRequestPermissionInfo.Builder().setTitle(title)
                                                                                                       .addPermission(Manifest.permission.CAMERA,
                                                                                                                      0,
                                                                                                                      localeMgr.getString(R.string.npres_runtime_permission_group_camera_description_2));
        // Write-storage permission is added only on API 28 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            permissionInfoBuilder.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                0,
                                                localeMgr.getString(R.string.npres_runtime_permission_group_read_storage_description_2));
        }

        NXPRequestPermissionInfo permissionInfo = permissionInfoBuilder.build();
        NXRuntimePermissionListener permissionListener = new NXRuntimePermissionListener() {

            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                // Each early exit below reports null to the listener, if there is one, and returns
                // before any intent is built or any placeholder is created.
                if (activity.isFinishing()) {
                    if (fileChooserListener != null) {
                        fileChooserListener.onReceiveResult(null);
                    }
                    return;
                }

                if (grantResults == null || grantResults.length <= 0) {
                    if (fileChooserListener != null) {
                        fileChooserListener.onReceiveResult(null);
                    }
                    return;
                }

                if (!NXRuntimePermissionManager.isGrantsAllPermission(grantResults)) {
                    // The unsupported-environment toast appears only when
                    // NXPGooglePlayGamesUtil.isHpePlatform returns true; otherwise a denial ends
                    // silently with null.
                    if (NXPGooglePlayGamesUtil.isHpePlatform(activity)) {
                        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                        NXToastUtil.show(activity, nxToyLocaleManager.getString(R.string.npres_runtime_permission_not_supported_env));
                    }
                    if (fileChooserListener != null) {
                        fileChooserListener.onReceiveResult(null);
                    }
                    return;
                }

                ToyLog.dd("FileChooser acceptType: " + acceptType);

                String mimeType;
                
                if (NXStringUtil.isNullOrEmpty(acceptType)) {
                    mimeType = "*/*";
                } else {
                    mimeType = acceptType;
                }

                List<Intent> intentList = new ArrayList<>();
                String newCameraPhotoPath = null;
                if (mimeType.contains("*/*") || mimeType.contains("image")) {
                    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (imageCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        Uri photoFileUri = createPhotoFile(activity.getApplicationContext());
                        if (photoFileUri != null) {
                            newCameraPhotoPath = photoFileUri.toString();
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                            intentList.add(imageCaptureIntent);
                        }
                    }
                }

                if (mimeType.contains("*/*") || mimeType.contains("video")) {
                    Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (videoCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        intentList.add(videoCaptureIntent);
                    }
                }

                Intent[] captureIntents = intentList.toArray(new Intent[0]);

                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType(mimeType);

                // The capture intents go in EXTRA_INITIAL_INTENTS, so they appear as extra entries
                // beside the apps that answer the get-content intent.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntents);

                // Registered before launch. newCameraPhotoPath stays null unless a placeholder was
                // made, which tells the callback there is nothing to clean up.
                registerActivityResultCallback(activity.getApplicationContext(), newCameraPhotoPath, fileChooserListener);
                activity.startActivityForResult(chooserIntent, REQUEST_FILECHOOSER_EX);
            }
        };

        // Identifies the permission request only; it is separate from REQUEST_FILECHOOSER_EX,
        // which is used for the chooser result.
        int requestPermissionsCodeByRuntimePermission = 10004;
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, permissionInfo, requestPermissionsCodeByRuntimePermission, permissionListener);
    }
}
