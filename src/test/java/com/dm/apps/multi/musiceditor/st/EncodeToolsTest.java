/*
 * Robolectric tests that open the single-input encoding tools, choose options by tapping views
 * found by resource name, save, and read the output back through probe and loudness checks.
 * Compress runs twice, the second time on the first run's output, to cover both chosen and default
 * settings. Convert loops over four target formats. Reverse uses a tone that fades to silence so
 * the order of the sound can be checked. Several tests place a file at the output path beforehand
 * to check that a save replaces it, and end with a save that fails without its source.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Compress, convert, reverse and volume booster: one input each, saved as a user saves it. */
@RunWith(RobolectricTestRunner.class)
public class EncodeToolsTest {

    /**
     * Takes the tool through setup with the launch intent built for the input and returns it.
     */
    private static Activity open(Class<? extends Activity> tool, File input) {
        return Robolectric.buildActivity(tool, TestMedia.toolIntent(tool, input)).setup().get();
    }

    /**
     * Views are looked up by name at run time, which lets the convert test build ids such as
     * lay_wav from a format string.
     */
    private static void tap(Activity activity, String id) {
        activity.findViewById(id(activity, id)).performClick();
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a mistyped id shows up as a failed view
     * lookup rather than a compile error.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
    @Test
    public void compressAppliesChosenAndDefaultChannelsBitrateAndRate() {
        // The input is made at 22050 Hz so that both the chosen 44100 and the default 8000 differ
        // from it.
        File input = TestMedia.make("song.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=3:sample_rate=22050");
        Activity chosen = open(AudioCompressActivity.class, input);
        tap(chosen, "lay_stereo");
        tap(chosen, "lay_128");
        tap(chosen, "lay_44100");
        TestMedia.saveToMyWork(chosen, "chosen");
        File out = TestMedia.output(R.string.folder_audio_compress, "chosen.mp3");
        assertEquals("2", TestMedia.probe(out, "stream=channels"));
        assertEquals("44100", TestMedia.probe(out, "stream=sample_rate"));
        // The bitrate may differ from 128 kbps by up to 8 kbps either way.
        assertEquals(128000, Integer.parseInt(TestMedia.probe(out, "stream=bit_rate")), 8000);

        // Compressing the stereo output again with no taps must give the defaults: mono, 8000 Hz
        // and about 32 kbps.
        TestMedia.saveToMyWork(open(AudioCompressActivity.class, out), "default");
        File small = TestMedia.output(R.string.folder_audio_compress, "default.mp3");
        assertEquals("1", TestMedia.probe(small, "stream=channels"));
        assertEquals("8000", TestMedia.probe(small, "stream=sample_rate"));
        assertEquals(32000, Integer.parseInt(TestMedia.probe(small, "stream=bit_rate")), 4000);
    }

    @Test
    public void compressAndVolumeBoosterKeepAFourLetterExtensionSaveOverTheirNameAndTellAFailure() {
        File source = TestMedia.tone("four.flac", 440, 2);
        // Default compress settings make the flac output mono.
        TestMedia.saveTwiceThenFail(() -> open(AudioCompressActivity.class, source), source, "four");
        assertEquals("1", TestMedia.probe(TestMedia.output(R.string.folder_audio_compress, "four.flac"), "stream=channels"));

        File other = TestMedia.tone("other.flac", 440, 2);
        // The booster runs on a separate flac but saves under the same name in its own folder, and
        // keeps the 2 seconds.
        TestMedia.saveTwiceThenFail(() -> open(AudioVolumeBoosterActivity.class, other), other, "four");
        TestMedia.assertSeconds(2, TestMedia.output(R.string.folder_audio_booster, "four.flac"));
    }

    @Test
    public void convertHidesTheSourceFormatAndWritesEachChosenOne() {
        // Each pair is a target extension and the codec its output must carry.
        String[][] cases = {{"wav", "pcm_s16le"}, {"aac", "aac"}, {"m4a", "aac"}, {"mp3", "mp3"}};
        for (String[] c : cases) {
            // The source is mp3 unless the target is mp3, in which case it is wav. Source and
            // target therefore always differ, and the source's own option can be checked as
            // hidden.
            String source = c[0].equals("mp3") ? "wav" : "mp3";
            Activity screen = open(AudioConvertActivity.class, TestMedia.tone("in." + source, 440, 2));
            assertEquals(View.GONE, screen.findViewById(id(screen, "lay_" + source)).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(id(screen, "lay_" + c[0])).getVisibility());
            tap(screen, "lay_" + c[0]);
            TestMedia.saveToMyWork(screen, "to_" + c[0]);
            File out = TestMedia.output(R.string.folder_audio_convert, "to_" + c[0] + "." + c[0]);
            // The container name must contain the extension; the output path serves as the failure
            // message.
            assertTrue(out + "", TestMedia.probe(out, "format=format_name").contains(c[0]));
            assertEquals(c[1], TestMedia.probe(out, "stream=codec_name"));
            TestMedia.assertSeconds(2, out);
        }
    }

    @Test
    public void reverseMovesTheLoudStartToTheEnd() {
        // The tone fades out from 1 s to 2 s and is silent after that, so the reversed file must
        // start silent and end loud.
        File input = TestMedia.make("fade.mp3", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=4,afade=t=out:st=1:d=1");
        TestMedia.saveToMyWork(open(AudioReverseActivity.class, input), "back");
        File out = TestMedia.output(R.string.folder_audio_reverse, "back.mp3");
        TestMedia.assertSeconds(4, out);
        // From 0 to 1.5 s the reverse holds the silent tail, and from 2.5 to 4 s it holds the loud
        // start.
        assertTrue(TestMedia.meanVolume(out, 0, 1.5) < -60);
        assertTrue(TestMedia.meanVolume(out, 2.5, 1.5) > -30);
    }

    @Test
    public void volumeBoosterRaisesByTheSeekBarsDecibels() {
        File input = TestMedia.tone("quiet.mp3", 440, 3);
        Activity screen = open(AudioVolumeBoosterActivity.class, input);
        ((SeekBar) screen.findViewById(R.id.seekbar_boost)).setProgress(30);
        // Progress 30 must raise the mean volume by 10 dB, within 1 dB.
        TestMedia.saveToMyWork(screen, "loud");
        File out = TestMedia.output(R.string.folder_audio_booster, "loud.mp3");
        assertEquals(10, TestMedia.meanVolume(out, 0.5, 2) - TestMedia.meanVolume(input, 0.5, 2), 1);
    }

    @Test
    public void reverseReplacesAnExistingFileKeepsAFourLetterExtensionAndStaysWhenItFails() throws Exception {
        File input = TestMedia.make("fade.flac", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=4,afade=t=out:st=1:d=1");
        Activity screen = open(AudioReverseActivity.class, input);
        File taken = TestMedia.output(R.string.folder_audio_reverse, "taken.flac");
        // A copy of the unreversed input sits at taken.flac first. A quiet start after the save
        // shows the reversed file replaced it.
        Files.copy(input.toPath(), taken.toPath());
        TestMedia.saveToMyWork(screen, "taken");
        assertTrue(TestMedia.meanVolume(taken, 0, 1.5) < -60);

        screen = open(AudioReverseActivity.class, input);
        TestMedia.saveWithoutSource(screen, input);
    }

    @Test
    public void convertShowsANewPicksOptionsReplacesAnExistingFileAndStaysWhenItFails() throws Exception {
        File mp3 = TestMedia.tone("in.mp3", 440, 2);
        File wav = TestMedia.tone("in.wav", 440, 3);
        Activity screen = open(AudioConvertActivity.class, mp3);
        // After a wav is picked, the convert options follow it: wav is hidden and mp3 is shown
        // again.
        TestMedia.pickAudio(screen, wav);
        assertEquals(View.VISIBLE, screen.findViewById(id(screen, "lay_mp3")).getVisibility());
        assertEquals(View.GONE, screen.findViewById(id(screen, "lay_wav")).getVisibility());
        assertEquals(View.GONE, screen.findViewById(id(screen, "img_wav")).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(id(screen, "img_aac")).getVisibility());
        File out = TestMedia.output(R.string.folder_audio_convert, "picked.aac");
        // A 2-second file already sits at picked.aac. A 3-second result after saving shows the
        // picked wav was converted over it.
        Files.copy(mp3.toPath(), out.toPath());
        TestMedia.saveToMyWork(screen, "picked");
        TestMedia.assertSeconds(3, out);

        screen = open(AudioConvertActivity.class, wav);
        TestMedia.saveWithoutSource(screen, wav);
    }
}
