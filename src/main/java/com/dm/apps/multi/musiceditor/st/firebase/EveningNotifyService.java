/*
 * Started by RestartReceiver; shows the evening reminder notification and runs in the foreground
 * (see NotifyService).
 */
package com.dm.apps.multi.musiceditor.st.firebase;

public class EveningNotifyService extends NotifyService {
    public EveningNotifyService() {
        super("evening_notify", "Evening reminder", 1002, "Good evening! Edit your music");
    }
}
