/*
 * Started by RestartReceiver; shows the morning reminder notification and runs in the foreground
 * (see NotifyService).
 */
package com.dm.apps.multi.musiceditor.st.firebase;

public class MorningNotifyService extends NotifyService {
    public MorningNotifyService() {
        super("morning_notify", "Morning reminder", 1001, "Good morning! Edit your music");
    }
}
