package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Real media for the tests: made and measured with Debian's ffmpeg, registered as a device would. */
final class TestMedia {

    private TestMedia() {
    }

    /** Runs a command and returns what it printed; fails the test on a non-zero exit. */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                fail(String.join(" ", command) + "\n" + out);
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a file with ffmpeg from lavfi inputs, e.g. tone("a.mp3", "sine=frequency=440:duration=4"). */
    static File make(String name, String... ffmpegArgs) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File file = new File(dir, name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(ffmpegArgs));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    static File tone(String name, int frequency, double seconds) {
        return make(name, "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds);
    }

    /** ffprobe's value of one entry, e.g. probe(f, "format=duration") or probe(f, "stream=channels"). */
    static String probe(File file, String entry) {
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1",
                file.getPath()).trim();
    }

    static double seconds(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    static void assertSeconds(double expected, File file) {
        if (!file.exists()) {
            fail("missing " + file);
        }
        assertEquals(file.getName(), expected, seconds(file), 0.15);
    }

    /** Mean volume in dB, from ffmpeg's volumedetect (of the range [from, from+length) when given). */
    static double meanVolume(File file, double from, double length) {
        String out = run("ffmpeg", "-v", "info", "-ss", String.valueOf(from), "-t", String.valueOf(length),
                "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        int start = out.indexOf("mean_volume: ") + "mean_volume: ".length();
        return Double.parseDouble(out.substring(start, out.indexOf(" dB", start)));
    }

    /** Tells Robolectric's media framework the file's real duration, as a device reports it. */
    static long register(File file) {
        long ms = Math.round(seconds(file) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        return ms;
    }

    /** Counts the retrievers made and released; Robolectric's own shadow keeps no such record. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        static int made, released;

        @Implementation
        protected void __constructor__() {
            made++;
        }

        @Implementation
        protected void release() {
            released++;
        }

        /** Checks that every retriever made since the last check was released, and counts anew. */
        static void assertAllReleased() {
            assertTrue(made > 0);
            assertEquals(made, released);
            made = released = 0;
        }
    }

    /** The bytes that a content Uri opens to. */
    static byte[] read(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** After a player dialog is dismissed: nothing is left on the main looper to update it. */
    static void assertNothingScheduled() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The extras that SelectOptionActivity hands a single-file tool for this file. */
    static Intent toolIntent(Class<?> tool, File file) {
        long ms = register(file);
        return new Intent(RuntimeEnvironment.getApplication(), tool)
                .putExtra("FILE_PATH", file.getPath())
                .putExtra("NAME", file.getName().substring(0, file.getName().lastIndexOf('.')))
                .putExtra("DURATION", Util.getDurationString(ms))
                .putExtra("SIZE", Util.getFileSize(file.length()));
    }

    /** Taps the screen's change-audio row and answers the picker with this file, as PickAudioActivity does. */
    static void pickAudio(Activity activity, File file) {
        activity.findViewById(R.id.lay_change_audio).performClick();
        ArrayList<AudioFile> result = new ArrayList<>();
        result.add(new AudioFile(file.getPath(), file.getName().substring(0, file.getName().lastIndexOf('.')),
                file.length(), register(file)));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickAudio", result));
    }

    /** Taps the screen's save icon, names the output in the save dialog and confirms. */
    static void save(Activity activity, String name) {
        activity.findViewById(R.id.img_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editName)).setText(name);
        dialog.findViewById(R.id.bt_save).performClick();
    }

    /** Waits until the screen opens its next activity (My Work after a save) and returns its intent. */
    static Intent awaitNextActivity(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Saves under name, then checks what follows every save: see awaitMyWork. */
    static void saveToMyWork(Activity activity, String name) {
        save(activity, name);
        awaitMyWork(activity);
    }

    /** After a save: the progress dialog was shown and is dismissed, and My Work opens (not from the home). */
    static void awaitMyWork(Activity activity) {
        Intent next = awaitNextActivity(activity);
        assertEquals(MyWorkActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("IS_FROM_HOME", true));
        assertProgressDismissed();
    }

    /**
     * Saves twice under one name, both times on to My Work (the second replaces the first), then once more after
     * the source is gone, which fails.
     */
    static void saveTwiceThenFail(Supplier<Activity> open, File source, String name) {
        for (int i = 0; i < 2; i++) {
            saveToMyWork(open.get(), name);
        }
        saveWithoutSource(open.get(), source);
    }

    /** Saves on a screen whose source is gone since it opened: the save fails, and awaitSaveFailed checks what follows. */
    static void saveWithoutSource(Activity screen, File source) {
        assertTrue(source.delete());
        ShadowToast.reset();
        save(screen, "gone");
        awaitSaveFailed(screen);
    }

    /** After a save that ffmpeg could not do: a toast tells it, no dialog is left showing, the screen stays. */
    static void awaitSaveFailed(Activity activity) {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.vw_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static void assertProgressDismissed() {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.circle_progress));
        assertFalse(progress.isShowing());
    }

    /** A file in one of the app's output folders: <storage>/<app_name>/<folder>/<name>. */
    static File output(int folder, String name) {
        Context context = RuntimeEnvironment.getApplication();
        return new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name)
                + "/" + context.getString(folder), name);
    }

    /** Idles the main looper (where ffmpeg's callbacks arrive) until done, for at most a minute. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's MediaStore: rows for the registered files, in the order they were added. */
    public static final class Store extends ContentProvider {
        private final List<File> audio = new ArrayList<>();
        private final List<File> video = new ArrayList<>();

        static Store install() {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            return Robolectric.buildContentProvider(Store.class).create(info).get();
        }

        Store audio(File file) {
            register(file);
            audio.add(file);
            return this;
        }

        Store video(File file) {
            register(file);
            video.add(file);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean isVideo = uri.toString().contains("/video/");
            List<File> files = isVideo ? video : audio;
            if (projection == null) {
                projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = column(projection[c], i, file);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static Object column(String name, int index, File file) {
            String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
            switch (name) {
                case MediaStore.MediaColumns._ID:
                    return index + 1;
                case MediaStore.MediaColumns.DATA:
                    return file.getPath();
                case MediaStore.MediaColumns.TITLE:
                    return title;
                case MediaStore.MediaColumns.DISPLAY_NAME:
                    return file.getName();
                case MediaStore.MediaColumns.SIZE:
                    return file.length();
                case MediaStore.MediaColumns.DURATION:
                    return Math.round(seconds(file) * 1000);
                case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                    return file.getParentFile().getName();
                case MediaStore.MediaColumns.BUCKET_ID:
                    return file.getParent().hashCode();
                case MediaStore.MediaColumns.DATE_ADDED:
                case MediaStore.MediaColumns.DATE_MODIFIED:
                    return file.lastModified() / 1000;
                case MediaStore.MediaColumns.MIME_TYPE:
                    return file.getName().endsWith(".mp4") ? "video/mp4" : "audio/mpeg";
                default:
                    return null;
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
