/*
 * Robolectric tests for the My Work screen and for the player dialog opened from a tool. Files are
 * made with ffmpeg in the tool folders and registered before the screen opens. The folder popup
 * decides which folder's files fill the list, and rows are laid out by hand at a fixed size so
 * their views can be read. The row and dialog players are static fields: the tests check them
 * directly for playing state and release, and reset them after each test.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.adapter.MyWorkAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;
import com.dm.apps.multi.musiceditor.st.player.SimplePlayerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** My Work (folders, list, preview, share, back) and the tools' player dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    @After
    public void clearPlayers() {
        MyWorkAdapter.mp = null;
        SimplePlayerDialog.mp = null;
    }

    /** A saved file, made with ffmpeg in the app's folder and known to the media framework. */
    private static File saved(int folder, String name, int seconds) {
        File file = TestMedia.output(folder, name);
        // ffmpeg does not create missing folders, so the folder is made first.
        file.getParentFile().mkdirs();
        // -y overwrites any earlier file, and -v error limits ffmpeg's output to errors.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, file.getPath());
        TestMedia.register(file);
        return file;
    }

    private static Activity myWork(boolean fromHome) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWorkActivity.class)
                .putExtra("IS_FROM_HOME", fromHome);
        return Robolectric.buildActivity(MyWorkActivity.class, intent).setup().get();
    }

    /** The rows a RecyclerView shows, after the main looper has laid it out. */
    private static List<View> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // An explicit 480 by 800 measure and layout makes the list create its child rows, which
        // are then read in order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View parent, int id) {
        // Returns the resource id the drawable was created from, so play and pause icons can be
        // compared by id.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the folder popup and taps the row of the named folder. */
    private static void chooseFolder(Activity activity, String name) {
        activity.findViewById(R.id.ll_folder).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<String> names = new ArrayList<>();
        View chosen = null;
        for (View row : rows(popup.getContentView().findViewById(R.id.rv_folder))) {
            names.add(text(row, R.id.tv_folder_title));
            if (name.equals(text(row, R.id.tv_folder_title))) {
                chosen = row;
            }
        }
        // The folders are compared as a set, in any order, and must be exactly the three that the
        // first test creates: merger, reverse and mixer.
        assertEquals(new HashSet<>(Arrays.asList(activity.getString(R.string.folder_audio_merger),
                activity.getString(R.string.folder_audio_reverse), activity.getString(R.string.folder_audio_mixer))),
                new HashSet<>(names));
        // Choosing a row must close the popup and show the folder's name in the header.
        chosen.performClick();
        assertFalse(popup.isShowing());
        assertEquals(name, ((TextView) activity.findViewById(R.id.tv_folder)).getText().toString());
    }

    @Test
    public void folderPopupListsFoldersAndTheListPlaysAndSharesTheirFiles() {
        saved(R.string.folder_audio_merger, "joined.mp3", 3);
        File wav = saved(R.string.folder_audio_reverse, "back.wav", 2);
        // The mixer folder is created empty, without the x file itself, to give the empty-list
        // case.
        TestMedia.output(R.string.folder_audio_mixer, "x").getParentFile().mkdirs();
        Activity activity = myWork(true);
        RecyclerView list = activity.findViewById(R.id.recycler_view_mywork);

        chooseFolder(activity, activity.getString(R.string.folder_audio_mixer));
        // An empty folder shows the empty layout and hides the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        chooseFolder(activity, activity.getString(R.string.folder_audio_reverse));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_empty).getVisibility());
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        View row = rows.get(0);
        assertEquals("back.wav", text(row, R.id.tv_audio_title));
        // Two seconds format as 00:02. The size uses the same formatter as the app, so it matches
        // whatever wav length ffmpeg writes.
        assertEquals("00:02", text(row, R.id.tv_duration));
        assertEquals(Util.getFileSize(wav.length()), text(row, R.id.tv_size));
        // The format column shows the file's extension.
        assertEquals("wav", text(row, R.id.tv_format));

        // Play and then pause on the same row toggle both the player and the icon.
        row.findViewById(R.id.img_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyWorkAdapter.mp.isPlaying());
        assertEquals(R.drawable.ic_item_pause, icon(row, R.id.img_play_pause));
        row.findViewById(R.id.img_play_pause).performClick();
        assertFalse(MyWorkAdapter.mp.isPlaying());
        assertEquals(R.drawable.ic_item_play, icon(row, R.id.img_play_pause));

        row.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(wav.length(), TestMedia.read(activity.getContentResolver(), shared).length);
        assertEquals("audio/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Playing again, here and then in another folder's list, releases the player before it.
        MediaPlayer first = MyWorkAdapter.mp;
        // Tapping play again on the same row releases the previous player before a new one takes
        // its place.
        row.findViewById(R.id.img_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = MyWorkAdapter.mp;
        // Switching folders and playing a row there also releases the player from the earlier
        // list.
        chooseFolder(activity, activity.getString(R.string.folder_audio_merger));
        rows(list).get(0).findViewById(R.id.img_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertTrue(MyWorkAdapter.mp.isPlaying());
    }

    @Test
    public void backStopsThePreviewAndLeavesWhetherOpenedFromHomeOrNot() {
        saved(R.string.folder_audio_merger, "joined.mp3", 3);
        // The same check runs for a screen opened from home and for one opened otherwise, and back
        // must finish both.
        for (boolean fromHome : new boolean[]{true, false}) {
            Activity activity = myWork(fromHome);
            View row = rows(activity.findViewById(R.id.recycler_view_mywork)).get(0);
            row.findViewById(R.id.img_play_pause).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MediaPlayer player = MyWorkAdapter.mp;
            assertTrue(player.isPlaying());

            activity.findViewById(R.id.img_back).performClick();
            assertTrue(activity.isFinishing());
            // Back must clear the static player and stop it.
            assertNull(MyWorkAdapter.mp);
            assertFalse(player.isPlaying());
        }
    }

    @Test
    public void toolPlayIconOpensPlayerThatPlaysPausesFollowsAndStopsOnDismiss() {
        File song = TestMedia.tone("song.mp3", 440, 3);
        Activity tool = Robolectric.buildActivity(AudioReverseActivity.class,
                TestMedia.toolIntent(AudioReverseActivity.class, song)).setup().get();
        // The play icon on a tool opens the player dialog, which starts playing at once.
        tool.findViewById(R.id.img_play).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        View root = player.getWindow().getDecorView();
        // The dialog shows the title without its extension and the file size, and shows 3 seconds
        // as both the duration and the end time.
        assertEquals("song", text(root, R.id.tv_audio_title));
        assertEquals(Util.getFileSize(song.length()), text(root, R.id.tv_size));
        assertEquals("00:03", text(root, R.id.tv_duration));
        assertEquals("00:03", text(root, R.id.txt_end_time));
        MediaPlayer mp = SimplePlayerDialog.mp;
        assertTrue(mp.isPlaying());

        // Idling 2.1 s of looper time lets the progress updates run. The start time then reads
        // 00:02, and the seek bar, which counts seconds, sits at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(root, R.id.txt_start_time));
        assertEquals(2, ((SeekBar) root.findViewById(R.id.seekbar_player)).getProgress());

        // The dialog's own button pauses and resumes the same player, swapping its icon each time.
        root.findViewById(R.id.img_play_pause).performClick();
        assertFalse(mp.isPlaying());
        assertEquals(R.drawable.ic_item_play, icon(root, R.id.img_play_pause));
        root.findViewById(R.id.img_play_pause).performClick();
        assertTrue(mp.isPlaying());
        assertEquals(R.drawable.ic_item_pause, icon(root, R.id.img_play_pause));

        // Back dismisses the dialog, which must release the static player, stop playback and leave
        // nothing pending.
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isShowing());
        assertNull(SimplePlayerDialog.mp);
        assertFalse(mp.isPlaying());
        TestMedia.assertNothingScheduled();
    }
}
