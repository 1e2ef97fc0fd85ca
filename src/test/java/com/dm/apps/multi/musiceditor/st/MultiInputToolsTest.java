/*
 * Robolectric tests for merge, mix and video to audio. Merge and mix open with a list of AudioFile
 * entries under FILE_PATH, while video to audio opens with a single-file launch intent. The merge
 * test reorders, removes and adds rows through the adapter and a picker result, and checks which
 * preview player is released. It then saves and checks, from the loudness of each stretch, that
 * the output follows the final order. Mix runs through a helper that sets the duration type and
 * both volumes before saving.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.adapter.DraggableExampleItemAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tools that take several inputs (merge, mix) and video to audio, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MultiInputToolsTest {

    /** An entry of the multi picker's result list, as SelectOptionActivity passes it on. */
    private static AudioFile entry(File file) {
        // The duration is whatever register reports for the file. The title drops everything from
        // the last dot, and every file passed here has an extension.
        long ms = TestMedia.register(file);
        return new AudioFile(file.getPath(), file.getName().substring(0, file.getName().lastIndexOf('.')),
                file.length(), ms);
    }

    private static Intent listIntent(Class<?> tool, File... files) {
        ArrayList<AudioFile> list = new ArrayList<>();
        for (File file : files) {
            list.add(entry(file));
        }
        // Every input goes into one parcelable list under FILE_PATH.
        return new Intent(RuntimeEnvironment.getApplication(), tool).putParcelableArrayListExtra("FILE_PATH", list);
    }

    private static File silence(String name, double seconds) {
        // A mono 44.1 kHz null source cut to the given length gives a stretch of silence that the
        // loudness checks can tell apart from a tone.
        return TestMedia.make(name, "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", String.valueOf(seconds));
    }
    private static List<String> rowTitles(RecyclerView list) {
        // Idling 100 ms of main-looper time lets adapter changes lay out before the attached rows
        // are read, in screen order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_audio_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void mergeJoinsTheListInItsOrderAfterDragRemoveAndAdd() {
        // Inputs of a 1 s tone, 2 s of silence, a 4 s tone and 1.5 s of silence make each stretch
        // of the joined file identifiable by its volume.
        File loud = TestMedia.tone("m_loud.mp3", 440, 1);
        File quiet = silence("m_quiet.mp3", 2);
        File dropped = TestMedia.tone("m_dropped.mp3", 440, 4);
        File added = silence("m_added.mp3", 1.5);
        Activity activity = Robolectric.buildActivity(AudioMergeActivity.class,
                listIntent(AudioMergeActivity.class, loud, quiet, dropped)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("m_loud", "m_quiet", "m_dropped"), rowTitles(list));

        // a drag of the first row below the second, as the drag manager reports it
        DraggableExampleItemAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(),
                DraggableExampleItemAdapter.class);
        // Start, move and finish are called in the order the drag manager uses, and they move the
        // first row below the second.
        adapter.onItemDragStarted(0);
        adapter.onMoveItem(0, 1);
        adapter.onItemDragFinished(0, 1, true);
        assertEquals(Arrays.asList("m_quiet", "m_loud", "m_dropped"), rowTitles(list));

        // The close icon on the third row drops the 4-second tone from the list.
        list.getChildAt(2).findViewById(R.id.img_close).performClick();
        assertEquals(Arrays.asList("m_quiet", "m_loud"), rowTitles(list));

        // The add icon must start the multi picker, and its result appends the silent file at the
        // end.
        activity.findViewById(R.id.img_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickMultiAudioActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<AudioFile> picked = new ArrayList<>(Arrays.asList(entry(added)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickAudio", picked));
        assertEquals(Arrays.asList("m_quiet", "m_loud", "m_added"), rowTitles(list));

        // a preview of one row, then of another, releases the first player; a save while one plays goes on
        list.getChildAt(0).findViewById(R.id.img_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The static player is captured so that its state can be checked after the second row
        // starts its own.
        MediaPlayer first = DraggableExampleItemAdapter.mp;
        list.getChildAt(1).findViewById(R.id.img_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(DraggableExampleItemAdapter.mp.isPlaying());

        // Saving while a preview plays must leave the static player null afterwards.
        TestMedia.saveToMyWork(activity, "joined");
        assertNull("no released player is left to ask isPlaying", DraggableExampleItemAdapter.mp);
        File out = TestMedia.output(R.string.folder_audio_merger, "joined.mp3");
        // The final order of 2 s silence, a 1 s tone and 1.5 s silence gives 4.5 seconds. So 0.2
        // to 1.8 is silent, 2.2 to 2.8 is loud and 3.2 to 4.3 is silent again.
        TestMedia.assertSeconds(4.5, out);
        assertTrue(TestMedia.meanVolume(out, 0.2, 1.6) < -60);
        assertTrue(TestMedia.meanVolume(out, 2.2, 0.6) > -30);
        assertTrue(TestMedia.meanVolume(out, 3.2, 1.1) < -60);
    }

    private static File mix(File first, File second, boolean longest, int volume1, int volume2, String name) {
        Activity activity = Robolectric.buildActivity(AudioMixActivity.class,
                listIntent(AudioMixActivity.class, first, second)).setup().get();
        // Tapping longest first, and then shortest when it is wanted, sets the duration type
        // explicitly whatever the screen's default.
        activity.findViewById(R.id.lay_longest).performClick();
        if (!longest) {
            activity.findViewById(R.id.lay_shortest).performClick();
        }
        ((SeekBar) activity.findViewById(R.id.seekbar_audio_1)).setProgress(volume1);
        ((SeekBar) activity.findViewById(R.id.seekbar_audio_2)).setProgress(volume2);
        TestMedia.saveToMyWork(activity, name);
        // The mix lands as an mp3 under the given name in the mixer folder.
        return TestMedia.output(R.string.folder_audio_mixer, name + ".mp3");
    }

    @Test
    public void mixFollowsEachVolumeAndTheDurationType() {
        File shorter = TestMedia.tone("x_short.mp3", 440, 2);
        File longer = TestMedia.tone("x_long.mp3", 440, 4);
        // The longer tone's level on its own is the reference that both mixes must match within
        // 1.5 dB.
        double level = TestMedia.meanVolume(longer, 0.2, 1.5);

        // first muted: only the second is heard (in phase, both would be 6 dB louder)
        File longest = mix(shorter, longer, true, 0, 100, "mixed_longest");
        // Longest keeps the 4-second length of the longer input.
        TestMedia.assertSeconds(4, longest);
        assertEquals(level, TestMedia.meanVolume(longest, 0.2, 1.5), 1.5);

        File shortest = mix(shorter, longer, false, 100, 0, "mixed_shortest");
        // Shortest stops at 2 seconds. With the second input muted, only the first, the same tone,
        // is heard.
        TestMedia.assertSeconds(2, shortest);
        assertEquals(level, TestMedia.meanVolume(shortest, 0.2, 1.5), 1.5);
    }

    @Test
    public void mergeAndMixKeepAFourLetterExtensionSaveOverTheirNameAndTellAFailure() {
        File first = TestMedia.tone("four.flac", 440, 1);
        File second = TestMedia.tone("second.mp3", 440, 2);
        TestMedia.saveTwiceThenFail(() -> Robolectric.buildActivity(AudioMergeActivity.class,
                listIntent(AudioMergeActivity.class, first, second)).setup().get(), second, "four");
        TestMedia.assertSeconds(3, TestMedia.output(R.string.folder_audio_merger, "four.flac"));

        File other = TestMedia.tone("other.mp3", 440, 2);
        TestMedia.saveTwiceThenFail(() -> Robolectric.buildActivity(AudioMixActivity.class,
                listIntent(AudioMixActivity.class, first, other)).setup().get(), other, "four");
        // The mix with no duration tap comes out at 1 second, the length of the shorter input.
        TestMedia.assertSeconds(1, TestMedia.output(R.string.folder_audio_mixer, "four.flac"));
    }

    @Test
    public void videoToAudioExtractsTheTrackInTheChosenFormat() {
        // A 3-second test pattern with an AAC sine track; -shortest ends the file with the shorter
        // stream.
        File video = TestMedia.make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=3", "-shortest", "-c:a", "aac");
        Activity activity = Robolectric.buildActivity(VideoToAudioActivity.class,
                TestMedia.toolIntent(VideoToAudioActivity.class, video)).setup().get();
        // Choosing m4a must give an audio-only AAC stream in clip_sound.m4a.
        activity.findViewById(R.id.lay_m4a).performClick();
        TestMedia.saveToMyWork(activity, "clip_sound");

        File out = TestMedia.output(R.string.folder_video_to_audio, "clip_sound.m4a");
        TestMedia.assertSeconds(3, out);
        assertEquals("audio", TestMedia.probe(out, "stream=codec_type"));
        assertEquals("aac", TestMedia.probe(out, "stream=codec_name"));
    }

    @Test
    public void videoToAudioReplacesAnEarlierFileOfTheNameAndStaysWhenItFails() {
        File out = TestMedia.output(R.string.folder_video_to_audio, "clip_sound.mp3");
        File video = null;
        // The video is made at 3 and then 2 seconds under the same name. The pattern has no
        // duration of its own, so -shortest ends it with the sine. The second save must replace
        // the 3-second mp3.
        for (int seconds : new int[]{3, 2}) {
            video = TestMedia.make("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                    "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-c:a", "aac");
            TestMedia.saveToMyWork(Robolectric.buildActivity(VideoToAudioActivity.class,
                    TestMedia.toolIntent(VideoToAudioActivity.class, video)).setup().get(), "clip_sound");
            TestMedia.assertSeconds(seconds, out);
        }

        // The last video, the 2-second one, is reused for the failing save.
        Activity activity = Robolectric.buildActivity(VideoToAudioActivity.class,
                TestMedia.toolIntent(VideoToAudioActivity.class, video)).setup().get();
        TestMedia.saveWithoutSource(activity, video);
    }
}
