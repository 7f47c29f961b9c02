package com.veltevio.jni.camera;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.veltevio.FRBaseActivity;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxNotificationCenter;

/**
 * The game's photo picking: crops the camera's shot or an album picture and tells the game when
 * the cropped picture is ready.
 */
public class CameraManager {
    /**
     * Request code under which the crop's result comes back to the activity.
     */
    public static final int REQUEST_CROP = 999;
    public static final String CAPTURED_NOTIFICATION = "CAMERA_CAPTURED";
    public static final String CAMERA_FILE = "camera.jpg";
    public static final String CROP_FILE = "crop.jpg";
    private static FRBaseActivity sActivity;

    public static void initFromJava(FRBaseActivity activity) {
        sActivity = activity;
    }

    /**
     * Starts the system crop for the Uri, or for the camera's output file when it is null.
     */
    public static void cropPicture(Uri uri, int width, int height) {
        // initFromJava must have run first; both files live in the activity's external storage
        // folder.
        String folder = sActivity.getAbsolutePathOnExternalStorage();
        Uri source = uri != null ? uri : Uri.fromFile(new File(folder, CAMERA_FILE));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Asks the crop app for a square selection.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // The picture is written to crop.jpg instead of being returned in the result;
        // capturedNotify reports that same path.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, CROP_FILE)));
        sActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Tells the game that the cropped picture is ready, with its path.
     */
    public static void capturedNotify() {
        String path = new File(sActivity.getAbsolutePathOnExternalStorage(), CROP_FILE).getAbsolutePath();
        Cocos2dxNotificationCenter.getInstance().postNotification(CAPTURED_NOTIFICATION, path);
    }
}
