/*
 * Drives the tools grid the way a user does: it taps an option, checks which picker intent that
 * starts and with what limit, then feeds a result back through the shadow activity so the grid
 * starts the matching tool screen with the pick in its extras. Other tests build the pickers
 * themselves over files registered with TestMedia.Store, tap rows and folder entries, and pass the
 * picker's finished result back to the same grid, so grid, picker and tool are checked as one
 * chain. Each helper idles the main looper before looking up view holders, since rows are laid out
 * only once queued work has run.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.AudioPickAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.VideoFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The tools grid, the three pickers it opens, and the tool screen that each pick opens. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Ordered as the grid's options: the tool at index i is the one option i must open, so this
     * array has to change whenever the grid's order does.
     */
    private static final Class<?>[] TOOLS = {AudioMergeActivity.class, AudioCutterActivity.class,
            VideoToAudioActivity.class, AudioCompressActivity.class, AudioMixActivity.class,
            AudioConvertActivity.class, AudioReverseActivity.class, AudioSplitActivity.class,
            AudioRemovePartActivity.class, AudioMutePartActivity.class, AudioSpeedActivity.class,
            AudioVolumeBoosterActivity.class, AudioTagEditorActivtiy.class};

    /** Taps the grid's option at position as a user does, and returns the picker intent it starts. */
    private static Intent tapOption(Activity grid, int position) {
        RecyclerView options = grid.findViewById(R.id.recycler_view_option);
        // Scrolling and then idling lays out the row; without it findViewHolderForAdapterPosition
        // returns null for a row off screen and the click throws.
        options.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns and removes the intent the click started, so a later call sees the next one.
        return shadowOf(grid).getNextStartedActivity();
    }

    private static void tapRow(Activity picker, int position) {
        RecyclerView rows = picker.findViewById(R.id.rv_pick);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Hands the picker's result back to the grid and returns the tool screen the grid opens. */
    private static Intent returnToGrid(Activity grid, Intent pickerIntent, Activity picker) {
        // The picker must have finished with RESULT_OK before its result is handed on;
        // receiveResult then runs the grid's result handling with the picker's own result intent.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(grid).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return shadowOf(grid).getNextStartedActivity();
    }

    /**
     * Finds the play/pause control of a row once it has been laid out.
     */
    private static View playButton(RecyclerView rows, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_play_pause);
    }

    private static Activity grid() {
        // A fresh grid each time, taken through its full start-up by setup().
        return Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
    }

    @Test
    public void eachOptionOpensItsPickerAndThenItsTool() {
        File song = TestMedia.tone("song.mp3", 440, 2);
        File clip = TestMedia.make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest");
        AudioFile audio = new AudioFile(song.getPath(), "song", song.length(), 2000);
        ArrayList<AudioFile> audioList = new ArrayList<>();
        audioList.add(audio);
        ArrayList<VideoFile> videoList = new ArrayList<>();
        videoList.add(new VideoFile(clip.getPath(), "clip", clip.length(), 2000));

        // Each position gets a new grid so one option's started intents and results do not leak
        // into the next.
        for (int position = 0; position < TOOLS.length; position++) {
            Activity grid = grid();
            RecyclerView options = grid.findViewById(R.id.recycler_view_option);
            assertEquals(13, options.getAdapter().getItemCount());
            Intent picker = tapOption(grid, position);
            Intent result = new Intent();
            // Option 2 is the only one that uses the video picker, and its pick comes back under
            // ResultPickVideo.
            if (position == 2) {
                assertEquals(PickVideoActivity.class.getName(), picker.getComponent().getClassName());
                result.putParcelableArrayListExtra("ResultPickVideo", videoList);
            } else {
                // Options 0 and 4 use the multi-select picker with MaxNumber 20 and 2; every other
                // audio option uses the single picker with MaxNumber 1.
                Class<?> expected = position == 0 || position == 4 ? PickMultiAudioActivity.class : PickAudioActivity.class;
                assertEquals(expected.getName(), picker.getComponent().getClassName());
                assertEquals(position == 0 ? 20 : position == 4 ? 2 : 1, picker.getIntExtra("MaxNumber", 0));
                result.putParcelableArrayListExtra("ResultPickAudio", audioList);
            }
            // The result is handed over directly, without running the picker, so only the grid's
            // own result handling is exercised here.
            shadowOf(grid).receiveResult(picker, Activity.RESULT_OK, result);
            Intent tool = shadowOf(grid).getNextStartedActivity();
            assertEquals(TOOLS[position].getName(), tool.getComponent().getClassName());
            // Multi-select tools get the whole list under FILE_PATH; single-file tools get path,
            // name, duration and size as separate strings, with the 2000 ms duration showing as
            // 00:02 and the size formatted by Util.getFileSize.
            if (position == 0 || position == 4) {
                ArrayList<AudioFile> files = tool.getParcelableArrayListExtra("FILE_PATH");
                assertEquals(song.getPath(), files.get(0).getPath());
            } else {
                assertEquals(position == 2 ? clip.getPath() : song.getPath(), tool.getStringExtra("FILE_PATH"));
                assertEquals(position == 2 ? "clip" : "song", tool.getStringExtra("NAME"));
                assertEquals("00:02", tool.getStringExtra("DURATION"));
                assertEquals(Util.getFileSize(position == 2 ? clip.length() : song.length()), tool.getStringExtra("SIZE"));
            }
        }
    }

    @Test
    @Config(shadows = TestMedia.CountingRetriever.class)
    public void singlePickReturnsTheTappedFileAndTheFolderPopupNarrowsTheList() {
        File a = TestMedia.tone("a.mp3", 440, 2);
        // Makes a Recordings folder beside the one holding a, so the store has audio in two
        // folders.
        new File(a.getParentFile().getParentFile(), "Recordings").mkdirs();
        File b = TestMedia.make("../Recordings/b.mp3", "-f", "lavfi", "-i", "sine=frequency=300:duration=3");
        TestMedia.Store.install().audio(a).audio(b);
        Activity grid = grid();
        // Option 6 opens the single picker whose result leads to AudioReverseActivity.
        Intent pickerIntent = tapOption(grid, 6);
        PickAudioActivity picker = Robolectric.buildActivity(PickAudioActivity.class, pickerIntent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_pick);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Starting a second preview releases the first player, which the shadow reports as state
        // END.
        playButton(rows, 0).performClick();
        MediaPlayer first = AudioPickAdapter.mp;
        playButton(rows, 1).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        TestMedia.CountingRetriever.assertAllReleased();
        // A second picker previews while the first one's player is still there.
        ActivityController<PickAudioActivity> again = Robolectric.buildActivity(PickAudioActivity.class, pickerIntent).setup();
        // AudioPickAdapter.mp is static, so right after the second picker is built it still holds
        // the player left by the first picker's preview.
        MediaPlayer second = AudioPickAdapter.mp;
        // Previewing in the second picker ends that earlier player and leaves a new one playing.
        playButton(again.get().findViewById(R.id.rv_pick), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertTrue(AudioPickAdapter.mp.isPlaying());
        again.destroy();

        picker.findViewById(R.id.txt_folder).performClick();
        PopupWindow popup = picker.mPopupWindow;
        assertTrue(popup.isShowing());
        RecyclerView folders = popup.getContentView().findViewById(R.id.rv_folder);
        shadowOf(Looper.getMainLooper()).idle();
        // Two folders give three entries in the popup; the third, at position 2, is Recordings.
        assertEquals(3, folders.getAdapter().getItemCount());
        folders.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Recordings", ((TextView) picker.findViewById(R.id.txt_folder)).getText().toString());
        // Choosing it sets the folder label and narrows the rows to b alone.
        assertEquals(1, rows.getAdapter().getItemCount());

        // Row 0 is now b, so the reverse tool receives b's path, the name b and its 3 s length
        // shown as 00:03.
        tapRow(picker, 0);
        Intent tool = returnToGrid(grid, pickerIntent, picker);
        assertEquals(AudioReverseActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(b.getPath(), tool.getStringExtra("FILE_PATH"));
        assertEquals("b", tool.getStringExtra("NAME"));
        assertEquals("00:03", tool.getStringExtra("DURATION"));
    }

    @Test
    @Config(shadows = TestMedia.CountingRetriever.class)
    public void multiPickReturnsTheSelectionInOrderAndRefusesPastMaxNumber() {
        File a = TestMedia.tone("a.mp3", 440, 2);
        File b = TestMedia.tone("b.mp3", 330, 2);
        File c = TestMedia.tone("c.mp3", 220, 2);
        TestMedia.Store.install().audio(a).audio(b).audio(c);
        Activity grid = grid();
        // Option 4 opens the multi picker with MaxNumber 2.
        Intent pickerIntent = tapOption(grid, 4);
        Activity picker = Robolectric.buildActivity(PickMultiAudioActivity.class, pickerIntent).setup().get();

        // Rows 2 and 0 are picked first; the third pick, at row 1, is refused with the
        // vw_up_to_max toast.
        tapRow(picker, 2);
        tapRow(picker, 0);
        tapRow(picker, 1);
        assertEquals(picker.getString(R.string.vw_up_to_max), ShadowToast.getTextOfLatestToast());
        // Tapping row 0 again drops it, which makes room for row 1 and leaves c and b selected.
        tapRow(picker, 0);
        tapRow(picker, 1);
        TestMedia.CountingRetriever.assertAllReleased();
        picker.findViewById(R.id.txt_done).performClick();

        Intent tool = returnToGrid(grid, pickerIntent, picker);
        assertEquals(AudioMixActivity.class.getName(), tool.getComponent().getClassName());
        ArrayList<AudioFile> files = tool.getParcelableArrayListExtra("FILE_PATH");
        assertEquals(2, files.size());
        // The list follows the order of selection, c then b, not the row order.
        assertEquals(c.getPath(), files.get(0).getPath());
        assertEquals(b.getPath(), files.get(1).getPath());
    }

    @Test
    @Config(shadows = TestMedia.CountingRetriever.class)
    public void videoPickReturnsTheVideo() {
        File clip = TestMedia.make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10");
        TestMedia.Store.install().video(clip);
        Activity grid = grid();
        // Option 2 opens the video picker; its single row is the registered clip.
        Intent pickerIntent = tapOption(grid, 2);
        Activity picker = Robolectric.buildActivity(PickVideoActivity.class, pickerIntent).setup().get();
        tapRow(picker, 0);
        TestMedia.CountingRetriever.assertAllReleased();
        Intent tool = returnToGrid(grid, pickerIntent, picker);
        assertEquals(VideoToAudioActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(clip.getPath(), tool.getStringExtra("FILE_PATH"));
    }
}
