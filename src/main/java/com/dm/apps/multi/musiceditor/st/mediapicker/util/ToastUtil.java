/*
 * Shows short messages through one shared Toast, so a new message replaces the one on screen.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static ToastUtil mInstance;
    private Context mContext;
    private Toast mToast;

    private ToastUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ToastUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ToastUtil(context);
        }
        return mInstance;
    }

    public void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }
}
