/*
 * Starts the gallery picker or the camera for a result, and turns what comes back into a file
 * path. The camera route first creates a new file name, remembers it in capturePath and passes it
 * as the output, so after a camera result the caller reads capturePath. The gallery route returns
 * a Uri, which getPath maps to a path.
 */
package com.sjz.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Picks a picture from the gallery (request 200) or takes one with the camera (request 0) into
 * the file capturePath names.
 */
public class CameraUtils {

    /**
     * Results come back to onActivityResult with these request codes.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_PICTURE = 200;

    /** The file the last camera request writes to. */
    public static String capturePath;

    public static void toPicture(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICTURE);
    }

    public static void toPicture(Fragment fragment) {
        // The Fragment versions deliver the result to the fragment's onActivityResult.
        fragment.startActivityForResult(pickIntent(), REQUEST_PICTURE);
    }

    public static void toCamere(Activity activity) {
        activity.startActivityForResult(captureIntent(activity), REQUEST_CAMERA);
    }

    public static void toCamere(Fragment fragment) {
        fragment.startActivityForResult(captureIntent(fragment.getActivity()), REQUEST_CAMERA);
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent captureIntent(Context context) {
        // The app's own pictures folder on external storage; it is null when that storage is
        // unavailable, and then the internal cache dir is used.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // A name made from the current time in milliseconds, so two calls in the same millisecond
        // would share one file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        capturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /** The file path of a picked picture: a file Uri's path, or a content Uri's MediaStore DATA column. */
    public static String getPath(Context context, Uri uri) {
        // A null Uri, for example when the picker was cancelled, gives null.
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            // Asks the provider for the DATA column; a provider without that column throws from
            // getColumnIndexOrThrow.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row is read; an empty cursor gives null.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Any other scheme, or a query that found nothing, gives null.
        return null;
    }
}
