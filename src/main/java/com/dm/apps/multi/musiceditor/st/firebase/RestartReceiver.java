/*
 * On each broadcast it receives, starts MorningNotifyService and EveningNotifyService. From API 26
 * both are started as foreground services; on older releases they are started as plain services.
 */
package com.dm.apps.multi.musiceditor.st.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class RestartReceiver extends BroadcastReceiver {
    /**
     * Holds the context of the latest broadcast. It is only read inside onReceive.
     */
    Context mContext = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Restart Receiver :: ", "Service Restarted...");
        mContext = context;

        Intent morningIntent = new Intent(mContext, MorningNotifyService.class);
        Intent eveningIntent = new Intent(mContext, EveningNotifyService.class);

        // ContextCompat.startForegroundService requires each started service to call
        // startForeground shortly after it starts. Older releases allow startService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            ContextCompat.startForegroundService(context,morningIntent);
            ContextCompat.startForegroundService(context,eveningIntent);

        } else {
            mContext.startService(morningIntent);
            mContext.startService(eveningIntent);
        }

    }
}
