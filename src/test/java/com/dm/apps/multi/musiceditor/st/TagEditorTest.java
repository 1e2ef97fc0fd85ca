/*
 * Checks the audio tag editor on real media: TestMedia builds inputs with ffmpeg, open starts the
 * screen with a tool's intent, and each test edits fields, taps buttons, saves and reads the
 * output back with ffprobe. Loading and saving end in main-looper callbacks, so each step after a
 * tap waits through TestMedia.await or saveToMyWork before asserting.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.file.Files;

/** The tag editor: tags read on opening, edited tags written, album art set and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagEditorTest.FdImageDecoder.class)
public class TagEditorTest {

    /** Legacy graphics on this SDK leave ImageDecoder's file-descriptor source (ImageView.setImageURI) unshadowed. */
    @Implements(ImageDecoder.class)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source source) {
            // Wraps the descriptor in a stream for the stream overload this shadow already
            // implements; the length is dropped.
            return nCreate(new FileInputStream(fd), new byte[0], preferAnimation, source);
        }
    }

    /**
     * toolIntent also registers the file's duration with Robolectric's media shadows.
     */
    private static Activity open(File file) {
        Activity activity = Robolectric.buildActivity(AudioTagEditorActivtiy.class,
                TestMedia.toolIntent(AudioTagEditorActivtiy.class, file)).setup().get();
        // A filled title marks the tags loaded, so each file opened here needs a non-empty title
        // or this times out.
        TestMedia.await(() -> field(activity, R.id.edit_title).length() > 0);
        return activity;
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }
    private static String tag(File file, String key) {
        return TestMedia.probe(file, "format_tags=" + key);
    }

    @Test
    public void opensTagsSavesEditsAndSetsThenRemovesAlbumArt() {
        File song = TestMedia.make("song.mp3", "-f", "lavfi", "-i", "sine=duration=2",
                "-metadata", "title=Morning", "-metadata", "artist=Ann", "-metadata", "album=Demo",
                "-metadata", "composer=Bo", "-metadata", "year=2001", "-metadata", "track=3");
        File cover = TestMedia.make("cover.jpg", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");

        Activity activity = open(song);
        assertEquals("Ann", field(activity, R.id.edit_artist).getText().toString());
        assertEquals("Demo", field(activity, R.id.edit_album).getText().toString());
        assertEquals("Bo", field(activity, R.id.edit_composer).getText().toString());
        assertEquals("2001", field(activity, R.id.edit_year).getText().toString());
        assertEquals("3", field(activity, R.id.edit_track).getText().toString());
        // Only title and year change, so artist must survive the save unchanged.
        field(activity, R.id.edit_title).setText("Evening");
        field(activity, R.id.edit_year).setText("2002");

        activity.findViewById(R.id.img_change).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Answers the picker img_change started with the cover's file Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        TestMedia.saveToMyWork(activity, "tagged");

        File tagged = TestMedia.output(R.string.folder_audio_tag, "tagged.mp3");
        // Retagging must keep the two-second length, within 0.15 s.
        TestMedia.assertSeconds(2, tagged);
        assertEquals("Evening", tag(tagged, "title"));
        assertEquals("Ann", tag(tagged, "artist"));
        assertEquals("2002", tag(tagged, "year"));
        // The cover is added as a second, video stream.
        assertEquals("audio\nvideo", TestMedia.probe(tagged, "stream=codec_type"));
        // Its disposition marks it as an attached picture, not a playable track.
        assertEquals("0\n1", TestMedia.probe(tagged, "stream_disposition=attached_pic"));

        Activity again = open(tagged);
        assertEquals("Evening", field(again, R.id.edit_title).getText().toString());
        again.findViewById(R.id.img_remove).performClick();
        TestMedia.saveToMyWork(again, "bare");

        File bare = TestMedia.output(R.string.folder_audio_tag, "bare.mp3");
        // After img_remove the picture stream is gone while the edited title stays.
        assertEquals("audio", TestMedia.probe(bare, "stream=codec_type"));
        assertEquals("Evening", tag(bare, "title"));
    }

    @Test
    public void aNewFileShowsOnlyItsOwnTagsEvenAnEmptyOne() throws Exception {
        File song = TestMedia.make("song.mp3", "-f", "lavfi", "-i", "sine=duration=2",
                "-metadata", "title=Morning", "-metadata", "album=Demo");
        File meta = new File(song.getParentFile(), "meta.txt");
        // Title present but empty, artist Bea.
        Files.write(meta.toPath(), ";FFMETADATA1\ntitle=\nartist=Bea\n".getBytes());
        // map_metadata 1 takes the tags from meta.txt only, so blank carries none of song's tags.
        File blank = TestMedia.make("blank.mka", "-f", "lavfi", "-i", "sine=duration=2",
                "-f", "ffmetadata", "-i", meta.getPath(), "-map", "0", "-map_metadata", "1");

        Activity activity = open(song);
        TestMedia.pickAudio(activity, blank);
        // song has no artist, so a filled artist field marks blank's tags loaded.
        TestMedia.await(() -> field(activity, R.id.edit_artist).length() > 0);
        assertEquals("Bea", field(activity, R.id.edit_artist).getText().toString());
        // Title and album are cleared, not kept from song.
        assertEquals("", field(activity, R.id.edit_title).getText().toString());
        assertEquals("", field(activity, R.id.edit_album).getText().toString());
    }

    @Test
    public void aFlacKeepsItsExtensionASaveReplacesItsNameAndAFailedSaveStays() {
        File song = TestMedia.make("song.flac", "-f", "lavfi", "-i", "sine=duration=2", "-metadata", "title=Morning");
        File out = TestMedia.output(R.string.folder_audio_tag, "lossless.flac");
        // Both saves write lossless.flac, keeping the source's extension; the second title read
        // back shows the file was replaced.
        for (String title : new String[]{"First", "Second"}) {
            Activity activity = open(song);
            field(activity, R.id.edit_title).setText(title);
            TestMedia.saveToMyWork(activity, "lossless");
            assertEquals(title, tag(out, "title"));
        }

        Activity activity = open(song);
        // Deletes song after it opened, so the save fails; the helper checks the toast and that
        // the screen stays.
        TestMedia.saveWithoutSource(activity, song);
    }
}
