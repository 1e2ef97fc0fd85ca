/*
 * Robolectric tests that open each cut tool on an audio file, act on its controls as a finger
 * would, save, and check the length or loudness of what lands in the tool's output folder. Range
 * bars are moved with real touch events through drag, while plain seek bars are set by progress.
 * Several tests rename the source away between saves so that a save fails, then rename it back and
 * save again. This checks that the screen survives the failure and that a later save replaces the
 * earlier file. The speed test swaps in a MediaPlayer shadow that keeps playback params.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.player.SpeedPlayerDialog;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Trimmer, split, remove part, mute part and speed, run as a user runs them on a real file. */
@RunWith(RobolectricTestRunner.class)
public class CutToolsTest {

    /**
     * Takes the tool through its full lifecycle with the launch intent built for that source, and
     * returns the resumed activity.
     */
    private static <T extends Activity> T open(Class<T> tool, File source) {
        return Robolectric.buildActivity(tool, TestMedia.toolIntent(tool, source)).setup().get();
    }

    /** Drags a thumb of a range bar from one fraction of its track to another, as a finger does. */
    private static void drag(RangeSeekBar bar, float from, float to) {
        // Running pending main-looper work first lets the bar finish layout, so its width is known
        // when the track is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // The thumb is taken as 10 dp from each end of the bar, so fractions 0 and 1 map to the
        // track ends. On a 320 px bar at density 1 the track is 300 px, and 0.3 falls at x 100.
        float thumb = 10 * bar.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * thumb;
        assertTrue("laid out", track > 0);
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down at the start fraction, one move to the target, then up at the target, one
        // millisecond apart each, is the smallest gesture that moves a thumb.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {thumb + from * track, thumb + to * track, thumb + to * track};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i, actions[i], xs[i], y, 0);
            // Each event is recycled after dispatch because obtain takes it from a shared pool.
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Path of an mp3 saved under the given name in the tool folder named by the string resource.
     */
    private static File out(int folder, String name) {
        return TestMedia.output(folder, name + ".mp3");
    }

    @Test
    public void trimmerCutsTheDefaultRangeOrTheDraggedOne() {
        File source = TestMedia.tone("song.mp3", 440, 10);
        AudioCutterActivity cutter = open(AudioCutterActivity.class, source);
        // Saving untouched gives 4 of the 10 seconds, the default range from 0.3 to 0.7 of the
        // track.
        TestMedia.save(cutter, "middle");
        TestMedia.awaitMyWork(cutter);
        TestMedia.assertSeconds(4, out(R.string.folder_audio_trimmer, "middle"));

        cutter = open(AudioCutterActivity.class, source);
        // Moving the left thumb to 0.2 and the right to 0.9 keeps 0.7 of 10 s, hence 7 seconds,
        // saved under the same name as before.
        drag(cutter.findViewById(R.id.sb_range), 0.3f, 0.2f);
        drag(cutter.findViewById(R.id.sb_range), 0.7f, 0.9f);
        TestMedia.save(cutter, "middle");
        TestMedia.awaitMyWork(cutter);
        TestMedia.assertSeconds(7, out(R.string.folder_audio_trimmer, "middle"));
    }

    @Test
    public void trimmerKeepsAFourLetterExtensionAndStaysWhenTheCutFails() {
        File source = TestMedia.tone("song.opus", 440, 10);
        AudioCutterActivity cutter = open(AudioCutterActivity.class, source);
        TestMedia.saveToMyWork(cutter, "cut");
        // The opus source keeps its four-letter extension in the output, and the default range
        // again gives 4 seconds.
        TestMedia.assertSeconds(4, TestMedia.output(R.string.folder_audio_trimmer, "cut.opus"));

        cutter = open(AudioCutterActivity.class, source);
        // A second screen on the same source covers the failing cut named in the test.
        TestMedia.saveWithoutSource(cutter, source);
    }

    @Test
    public void splitMakesTwoOrThreePiecesThatAddUpToTheSource() {
        File source = TestMedia.tone("song.mp3", 440, 5.5);
        AudioSplitActivity split = open(AudioSplitActivity.class, source);
        ((SeekBar) split.findViewById(R.id.seekbar_split)).setProgress(2000);
        split.findViewById(R.id.img_save).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.editName1)).setText("a");
        // Only the first piece is renamed, so the second keeps the offered name song_02.
        names.findViewById(R.id.bt_save).performClick();
        TestMedia.await(split::isFinishing);
        TestMedia.assertProgressDismissed();
        // The finished split starts no further screen.
        assertNull(shadowOf(split).getNextStartedActivity());
        TestMedia.assertSeconds(2, out(R.string.folder_audio_split, "a"));
        TestMedia.assertSeconds(3.5, out(R.string.folder_audio_split, "song_02"));

        split = open(AudioSplitActivity.class, source);
        // The range bar's thumbs start at 0.3 and 0.7, and moving the right one to 0.8 cuts 5.5 s
        // into 0.3, 0.5 and 0.2 of it. Those pieces are 1.65, 2.75 and 1.1 seconds.
        split.findViewById(R.id.rb_split_three).performClick();
        drag(split.findViewById(R.id.seekbar_split_range), 0.7f, 0.8f);
        split.findViewById(R.id.img_save).performClick();
        names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.editName2)).setText("b");
        ((EditText) names.findViewById(R.id.editName3)).setText("c");
        // The first piece keeps its offered name song_01 while the other two take b and c.
        names.findViewById(R.id.bt_save).performClick();
        TestMedia.awaitMyWork(split);
        TestMedia.assertSeconds(1.65, out(R.string.folder_audio_split, "song_01"));
        TestMedia.assertSeconds(2.75, out(R.string.folder_audio_split, "b"));
        TestMedia.assertSeconds(1.1, out(R.string.folder_audio_split, "c"));
    }

    /** Taps save and keeps the names the split dialog offers. */
    private static void saveWithOfferedNames(Activity split) {
        split.findViewById(R.id.img_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
    }

    @Test
    public void splitKeepsAFourLetterExtensionReplacesItsPiecesAndRetriesAfterAFailure() {
        File source = TestMedia.tone("song.opus", 440, 5.5);
        File moved = new File(source.getParentFile(), "song.bak");
        AudioSplitActivity split = open(AudioSplitActivity.class, source);
        // With no point chosen the split falls at the middle, so song_01.opus holds 2.75 of the
        // 5.5 seconds.
        saveWithOfferedNames(split);
        TestMedia.await(split::isFinishing);
        TestMedia.assertSeconds(2.75, TestMedia.output(R.string.folder_audio_split, "song_01.opus"));

        split = open(AudioSplitActivity.class, source);
        ((SeekBar) split.findViewById(R.id.seekbar_split)).setProgress(2000);
        // With the source renamed away the save fails. Once the source is back, the same screen
        // saves again, and its 2 and 3.5-second pieces replace the earlier song_01.opus.
        assertTrue(source.renameTo(moved));
        saveWithOfferedNames(split);
        TestMedia.awaitSaveFailed(split);
        assertTrue(moved.renameTo(source));
        saveWithOfferedNames(split);
        TestMedia.await(split::isFinishing);
        TestMedia.assertSeconds(2, TestMedia.output(R.string.folder_audio_split, "song_01.opus"));
        TestMedia.assertSeconds(3.5, TestMedia.output(R.string.folder_audio_split, "song_02.opus"));
    }

    @Test
    public void removePartJoinsWhatIsLeftOutsideTheRange() {
        AudioRemovePartActivity remove = open(AudioRemovePartActivity.class, TestMedia.tone("song.mp3", 440, 5.5));
        // Dragging the right thumb to 0.9 marks 0.3 to 0.9 of 5.5 s for removal, which leaves 0.4
        // of it, 2.2 seconds.
        drag(remove.findViewById(R.id.sb_range), 0.7f, 0.9f);
        TestMedia.save(remove, "rest");
        TestMedia.awaitMyWork(remove);
        TestMedia.assertSeconds(2.2, out(R.string.folder_audio_remove, "rest"));
    }

    @Test
    public void removePartKeepsAFourLetterExtensionSavesOverItsNameAndTellsAFailure() {
        File source = TestMedia.tone("four.flac", 440, 5);
        // Removing the default range from 0.3 to 0.7 leaves the 5-second flac with 3 seconds,
        // saved as four.flac.
        TestMedia.saveTwiceThenFail(() -> open(AudioRemovePartActivity.class, source), source, "four");
        TestMedia.assertSeconds(3, TestMedia.output(R.string.folder_audio_remove, "four.flac"));
    }

    @Test
    public void removePartTakesAPickedFileThatTheRetrieverCannotMeasure() {
        AudioRemovePartActivity remove = open(AudioRemovePartActivity.class, TestMedia.tone("song.mp3", 440, 2));
        File picked = TestMedia.tone("picked.mp3", 440, 5);
        // Tapping the change control starts the picker. Its result comes back as a one-item list
        // under ResultPickAudio, with the 5000 ms duration given in the entry itself.
        remove.findViewById(R.id.lay_change_audio).performClick();
        ArrayList<AudioFile> result = new ArrayList<>(Collections.singletonList(
                new AudioFile(picked.getPath(), "picked", picked.length(), 5000)));
        shadowOf(remove).receiveResult(shadowOf(remove).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickAudio", result));
        TestMedia.saveToMyWork(remove, "picked");
        // The default range on the picked 5-second file removes 2 seconds, leaving 3, so the
        // picked file has replaced the 2-second source.
        TestMedia.assertSeconds(3, out(R.string.folder_audio_remove, "picked"));
    }

    @Test
    public void mutePartSilencesTheRangeAndKeepsTheLength() {
        AudioMutePartActivity mute = open(AudioMutePartActivity.class, TestMedia.tone("song.mp3", 440, 6));
        // The range becomes 0.3 to 0.8 of 6 s, that is 1.8 to 4.8 seconds. Reading each window as
        // start and length, 2.0 to 4.6 lies inside it and must be silent, while 0.2 to 1.6 and 5.0
        // to 5.9 lie outside and stay loud.
        drag(mute.findViewById(R.id.sb_range), 0.7f, 0.8f);
        TestMedia.save(mute, "muted");
        TestMedia.awaitMyWork(mute);
        File muted = out(R.string.folder_audio_mute, "muted");
        TestMedia.assertSeconds(6, muted);
        assertTrue(TestMedia.meanVolume(muted, 2.0, 2.6) < -60);
        assertTrue(TestMedia.meanVolume(muted, 0.2, 1.4) > -30);
        assertTrue(TestMedia.meanVolume(muted, 5.0, 0.9) > -30);
    }

    @Test
    public void mutePartKeepsAFourLetterExtensionReplacesItsFileAndRetriesAfterAFailure() {
        File source = TestMedia.tone("song.flac", 440, 6);
        File moved = new File(source.getParentFile(), "song.bak");
        File muted = TestMedia.output(R.string.folder_audio_mute, "muted.flac");
        // A first save with the default range makes muted.flac 6 seconds long.
        TestMedia.saveToMyWork(open(AudioMutePartActivity.class, source), "muted");
        TestMedia.assertSeconds(6, muted);

        AudioMutePartActivity mute = open(AudioMutePartActivity.class, source);
        // Moving the left thumb to 0.1 makes the range 0.6 to 4.2 seconds of the 6.
        drag(mute.findViewById(R.id.sb_range), 0.3f, 0.1f);
        // The renamed source makes this save fail. After the source comes back, the retry
        // overwrites muted.flac, which is then silent from 0.8 to 1.8 and loud from 0.1 to 0.5.
        assertTrue(source.renameTo(moved));
        TestMedia.save(mute, "muted");
        TestMedia.awaitSaveFailed(mute);
        assertTrue(moved.renameTo(source));
        TestMedia.saveToMyWork(mute, "muted");
        assertTrue(TestMedia.meanVolume(muted, 0.8, 1.0) < -60);
        assertTrue(TestMedia.meanVolume(muted, 0.1, 0.4) > -30);
    }

    /** Robolectric's MediaPlayer has no playback params (getPlaybackParams gives null); a device keeps them. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedPlayer extends ShadowMediaPlayer {
        /**
         * Starting at speed 1 means the getter returns params even before anything has set them.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Test
    @Config(shadows = ShadowSpeedPlayer.class)
    public void speedPreviewAndSaveUseTheSeekBarsTempo() {
        AudioSpeedActivity speed = open(AudioSpeedActivity.class, TestMedia.tone("song.mp3", 440, 4));
        ((SeekBar) speed.findViewById(R.id.seekbar_speed)).setProgress(15);
        // Progress 15 must give double speed in the preview player and halve the 4-second source
        // on save.
        speed.findViewById(R.id.img_play).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview must be the speed player dialog, and its static player reports the tempo set
        // on it.
        assertTrue(preview instanceof SpeedPlayerDialog && preview.isShowing());
        assertEquals(2.0f, SpeedPlayerDialog.mp.getPlaybackParams().getSpeed(), 0.01f);
        preview.dismiss();
        // Closing the preview must leave nothing pending on the looper.
        TestMedia.assertNothingScheduled();

        TestMedia.save(speed, "fast");
        TestMedia.awaitMyWork(speed);
        TestMedia.assertSeconds(2, out(R.string.folder_audio_speed, "fast"));
    }

    @Test
    public void speedKeepsAFourLetterExtensionSavesOverItsNameAndTellsAFailure() {
        File source = TestMedia.tone("four.flac", 440, 6);
        // With the seek bar untouched, 6 seconds come out as 5, so the default tempo is 1.2 times
        // normal.
        TestMedia.saveTwiceThenFail(() -> open(AudioSpeedActivity.class, source), source, "four");
        TestMedia.assertSeconds(5, TestMedia.output(R.string.folder_audio_speed, "four.flac"));
    }
}
