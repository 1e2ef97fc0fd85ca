/*
 * Checks two helpers on plain values: Util's duration and file-size strings at the points where
 * their units change, and that an AudioFile, selection flag included, comes back whole after being
 * written to and read from an Android Parcel under Robolectric.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own classes the first commit lacked: Util's formats and AudioFile's parcel. */
@RunWith(RobolectricTestRunner.class)
public class OwnClassesTest {

    @Test
    public void durationAndSizeFormatsOnTheirEdges() {
        // Milliseconds below a whole second are dropped, so 999 ms still reads 00:00 and 59999 ms
        // reads 00:59.
        assertEquals("00:00", Util.getDurationString(999));
        assertEquals("00:59", Util.getDurationString(59999));
        assertEquals("01:00", Util.getDurationString(60000));
        assertEquals("59:59", Util.getDurationString(3599999));
        // At 3,600,000 ms an hour field is added in front; (10*3600+65)*1000 ms is 10 h and 65 s,
        // which carries into 10:01:05.
        assertEquals("01:00:00", Util.getDurationString(3600000));
        assertEquals("10:01:05", Util.getDurationString((10 * 3600 + 65) * 1000L));

        // 1023 stays in bytes; from 1024 the value is divided, so 1536/1024 = 1.5 gives 1.50 KB
        // and 5*512*1024 = 2,621,440 gives 2.50 MB.
        assertEquals("1023 B", Util.getFileSize(1023));
        assertEquals("1.00 KB", Util.getFileSize(1024));
        assertEquals("1.50 KB", Util.getFileSize(1536));
        assertEquals("1.00 MB", Util.getFileSize(1024 * 1024));
        assertEquals("2.50 MB", Util.getFileSize(5 * 512 * 1024));
    }

    @Test
    public void audioFileSurvivesAParcelRoundTrip() {
        AudioFile file = new AudioFile("/sdcard/Music/a.mp3", "a", 12345L, 61000L);
        file.setSelected(true);
        Parcel parcel = Parcel.obtain();
        file.writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads what was just written instead of reading from
        // the end of the data.
        parcel.setDataPosition(0);
        AudioFile back = AudioFile.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("/sdcard/Music/a.mp3", back.getPath());
        assertEquals("a", back.getName());
        assertEquals(12345L, back.getSize());
        assertEquals(61000L, back.getDuration());
        assertTrue(back.isSelected());
    }
}
