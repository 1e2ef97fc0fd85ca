// Stand-in for the smart-image-picker library: opens the system image picker, crops the picked
// image's centre to the set aspect ratio and hands the listener a JPEG file in the cache folder.
package com.myhexaville.smartimagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {

    public static final int PICK_IMAGE_REQUEST_CODE = 2001;

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;
    private int aspectX, aspectY;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    public ImagePicker setWithImageCrop(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        return this;
    }

    /**
     * includeCamera is ignored and only the document picker opens, unlike the library, which also
     * offers the camera when this is true.
     */
    public void choosePicture(boolean includeCamera) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        }
    }

    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Context context = activity != null ? activity : fragment.getActivity();
        try {
            Bitmap bitmap;
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            if (bitmap == null) {
                Log.e("ImagePicker", "Could not decode " + data.getData());
                return;
            }
            // The crop is done silently at the centre with no crop screen, unlike the library,
            // which lets the user crop the picked image at the set aspect ratio.
            bitmap = cropToAspect(bitmap);

            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File file = File.createTempFile("picked_", ".jpg", dir);
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            listener.onImagePicked(Uri.fromFile(file));
        } catch (IOException e) {
            Log.e("ImagePicker", "Could not read the picked image", e);
        }
    }

    // No permission is ever requested (choosePicture starts the picker directly), so nothing waits here.
    public void handlePermission(int requestCode, int[] grantResults) {
    }

    private Bitmap cropToAspect(Bitmap bitmap) {
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * aspectY > (long) height * aspectX) {
            cropWidth = (int) ((long) height * aspectX / aspectY);
        } else {
            cropHeight = (int) ((long) width * aspectY / aspectX);
        }
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }
}
