/*
 * Lets the user edit the title, artist, album, composer, year and track tags and the cover art of
 * one audio file, then writes a tagged copy with FFmpeg. On start, and again whenever another file
 * is picked, FFmpeg dumps the file's tags to a text file in a temp folder. When that run ends,
 * readMetadataFile parses the dump into the edit fields and empties the temp folder. Saving asks
 * for a name, builds an FFmpeg command from the fields and the cover-art state, and shows a
 * progress dialog while it runs. After a save or a back press, an interstitial ad may be shown
 * before BackScreen leaves the screen, with is_back choosing where it goes.
 */
package com.dm.apps.multi.musiceditor.st;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;
import com.dm.apps.multi.musiceditor.st.player.SimplePlayerDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.white.progressview.CircleProgressView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class AudioTagEditorActivtiy extends AppCompatActivity {

    /**
     * inputPath is the audio being edited, and ext is the text after its last dot, reused as the
     * output extension. fileName names the metadata dump and, after the save dialog, the output
     * file.
     */
    String inputPath, outputPath, ext, duration, size, fileName;

    TextView txt_audio_path, txt_name, txt_size, txt_duration;

    ImageView img_back, img_save, img_play;

    LinearLayout lay_change_audio;

    EditText edit_title, edit_artist, edit_album, edit_composer, edit_year, edit_track;

    /**
     * Hold tag values parsed from the FFmpeg metadata dump; they start empty so a key missing from
     * the dump shows as an empty field.
     */
    String title = "", artist = "", album = "", composer = "", year = "", track = "";

    ImageView img_icon, img_change, img_remove;

    /**
     * Path of a picked cover image; empty means no new image, which together with is_album_art
     * marks a removal.
     */
    String imagePath = "";

    /**
     * True once the cover was changed or removed since the current audio was loaded; createCommand
     * picks its command variant from this and imagePath.
     */
    boolean is_album_art = false;

    /**
     * Request code for the audio picker; onActivityResult sends every other request code to
     * imagePicker.
     */
    int PICK_AUDIO = 1;

    Dialog ffmpegProcessDialog;

    CircleProgressView circleView;

    /**
     * destination receives saved files; destinationTemp only holds the metadata dump and is
     * emptied after each read.
     */
    File destination, destinationTemp;

    /**
     * Chooses BackScreen's route: true after a back press just finishes, false after a save opens
     * MyWorkActivity.
     */
    boolean is_back = false;

    AdRequest banner_adRequest, interstitial_adRequest;

    InterstitialAd admob_interstitial;

    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_tag_editor);

            // Folders are built from app-name and folder string resources under external storage
            // and are created with their parents if missing, so FFmpeg can write into them.
            destination = new File(Environment.getExternalStorageDirectory()
                    + "/"
                    + getString(R.string.app_name) + "/"
                    + getString(R.string.folder_audio_tag));

            destinationTemp = new File(Environment.getExternalStorageDirectory()
                    + "/"
                    + getString(R.string.folder_temp));

            if (!destination.exists()) {
                destination.mkdirs();
            }

            if (!destinationTemp.exists()) {
                destinationTemp.mkdirs();
            }

            // findId must run first: it reads inputPath and fileName from the intent and binds the
            // edit fields that getMetadata's callback fills.
            findId();

            getMetadata();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void findId() {

        // The intent must carry FILE_PATH; DURATION and SIZE arrive already formatted and are
        // shown as they are.
        inputPath = getIntent().getStringExtra("FILE_PATH");
        fileName = getIntent().getStringExtra("NAME");
        duration = getIntent().getStringExtra("DURATION");
        size = getIntent().getStringExtra("SIZE");

        // Takes the text after the last dot, e.g. "/music/song.mp3" gives "mp3"; a path with no
        // dot gives the whole path, because lastIndexOf returns -1 and the substring starts at 0.
        ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

        txt_audio_path = findViewById(R.id.txt_audio_path);
        txt_name = findViewById(R.id.txt_name);
        txt_duration = findViewById(R.id.txt_duration);
        txt_size = findViewById(R.id.txt_size);

        txt_audio_path.setText(inputPath);
        txt_name.setText(fileName);
        txt_duration.setText(duration);
        txt_size.setText(size);

        lay_change_audio = findViewById(R.id.lay_change_audio);
        lay_change_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AudioTagEditorActivtiy.this, PickAudioActivity.class);
                // Asks the picker for a single file; onActivityResult reads only the first entry
                // of its result list.
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, PICK_AUDIO);
            }
        });


        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        img_save = findViewById(R.id.img_save);
        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog();
            }
        });

        img_play = findViewById(R.id.img_play);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Plays the current inputPath, so after onActivityResult updates it, the newly
                // picked file is the one played.
                final SimplePlayerDialog simplePlayerDialog = SimplePlayerDialog.getInstance(AudioTagEditorActivtiy.this);
                simplePlayerDialog.setAudioPath(inputPath);
                simplePlayerDialog.setName(fileName);
                simplePlayerDialog.setDuration(duration);
                simplePlayerDialog.setSize(size);
                simplePlayerDialog.setCanceledOnTouchOutside(false);
                simplePlayerDialog.show();

                simplePlayerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // The player lives in a static field of SimplePlayerDialog; it is stopped,
                        // released and cleared only while still playing, so a paused player is
                        // left as it is.
                        if (SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()) {
                            SimplePlayerDialog.mp.stop();
                            SimplePlayerDialog.mp.reset();
                            SimplePlayerDialog.mp.release();
                            SimplePlayerDialog.mp = null;
                        }
                    }
                });

                simplePlayerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Covers dismissal without a cancel; after a cancel this runs too, because
                        // cancel ends in a dismiss, but it then finds the field already cleared.
                        if (SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()) {
                            SimplePlayerDialog.mp.stop();
                            SimplePlayerDialog.mp.reset();
                            SimplePlayerDialog.mp.release();
                            SimplePlayerDialog.mp = null;
                        }
                    }
                });

            }
        });

        edit_title = findViewById(R.id.edit_title);
        edit_artist = findViewById(R.id.edit_artist);
        edit_album = findViewById(R.id.edit_album);
        edit_composer = findViewById(R.id.edit_composer);
        edit_year = findViewById(R.id.edit_year);
        edit_track = findViewById(R.id.edit_track);


        img_icon = findViewById(R.id.img_icon);
        img_change = findViewById(R.id.img_change);
        img_remove = findViewById(R.id.img_remove);

        //get MetaData
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        // Reads the embedded cover straight from the file, separately from the FFmpeg tag dump.
        m.setDataSource(inputPath);
        try {
            // getEmbeddedPicture returns null when the file has no cover, so art.length throws and
            // the catch shows the placeholder color instead.
            byte[] art = m.getEmbeddedPicture();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, a quarter of the pixels, e.g. a 1000x1000
            // cover becomes 500x500 for the preview.
            options.inSampleSize = 2;
            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length, options);
            img_icon.setImageBitmap(songImage);
        } catch (Exception e) {
            img_icon.setImageResource(R.color.no_album_art_color);
        }


        img_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker is built on each click and kept in a field because its results and
                // permission answers come back through onActivityResult and
                // onRequestPermissionsResult.
                imagePicker = new ImagePicker(AudioTagEditorActivtiy.this, null, uri -> {

                    img_icon.setImageURI(uri);

                    // This path is later passed to FFmpeg as the second input, so it must name a
                    // readable file.
                    imagePath = uri.getPath();

                    // True with a non-empty imagePath makes createCommand map this image in as the
                    // cover.
                    is_album_art = true;

                }).setWithImageCrop(1, 1);
                imagePicker.choosePicture(false);


            }
        });

        img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                img_icon.setImageResource(R.color.no_album_art_color);

                // True with an empty imagePath tells createCommand to drop video streams, which
                // removes the existing cover from the output.
                is_album_art = true;
                imagePath = "";

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code belong to the image picker.
        if (requestCode == PICK_AUDIO) {

            // A cancelled audio pick leaves the current file and the fields unchanged.
            if (resultCode == Activity.RESULT_OK) {

                ArrayList<AudioFile> result = data.getParcelableArrayListExtra("ResultPickAudio");

                inputPath = result.get(0).getPath();
                fileName = result.get(0).getName();
                // Unlike the intent extras read in findId, the picker returns raw duration and
                // size, so they are formatted here with Util.
                duration = Util.getDurationString(result.get(0).getDuration());
                size = Util.getFileSize(result.get(0).getSize());

                ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

                txt_audio_path.setText(inputPath);
                txt_name.setText(fileName);
                txt_duration.setText(duration);
                txt_size.setText(size);

                // Clearing first keeps tags from the previous file out of the fields when the new
                // file lacks a key.
                title = artist = album = composer = year = track = "";
                getMetadata();

                //change image
                MediaMetadataRetriever m = new MediaMetadataRetriever();
                m.setDataSource(inputPath);
                try {
                    byte[] art = m.getEmbeddedPicture();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length, options);
                    img_icon.setImageBitmap(songImage);
                } catch (Exception e) {
                    img_icon.setImageResource(R.color.no_album_art_color);
                }

                // The new file starts with its own cover, so an earlier pick or removal is
                // discarded; imagePath is left as it is but ignored while this is false.
                is_album_art = false;

            }
        } else {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }

    }

    ImagePicker imagePicker;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission answers to imagePicker, which is set only after img_change has been
        // tapped.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    private void getMetadata() {

        // The dump is named after fileName and written into the temp folder; readMetadataFile
        // rebuilds the same path, so fileName must not change between the two calls.
        String output = destinationTemp.toString() + "/" + fileName + ".txt";

        // -y overwrites a leftover dump; -f ffmetadata writes the tags as key=value lines.
        String[] command = new String[]{"-y", "-i", inputPath, "-f", "ffmetadata", output};

        FFmpeg.getInstance(AudioTagEditorActivtiy.this).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                // Runs when FFmpeg ends, whether it succeeded or failed. If no dump was written,
                // opening it throws, the fields keep their values and the temp folder is not
                // cleared.
                readMetadataFile();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);
            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
            }
        });

    }

    public void readMetadataFile() {
        String path = destinationTemp.toString() + "/" + fileName + ".txt";

        File metadataFile = new File(path);
        try {

            BufferedReader br = new BufferedReader(new FileReader(metadataFile));
            String line;

            while ((line = br.readLine()) != null) {

                // Lines without '=', such as a header or a section line, are skipped.
                if (line.contains("=")) {

                    // Limit 2 splits only at the first '=', so "title=A=B" gives key "title" and
                    // value "A=B".
                    String[] split = line.split("=", 2);

                    String key = split[0];
                    String value = split[1];

                    // Keys match case-insensitively; if a key repeats, the last line wins, and
                    // unknown keys are ignored.
                    if (key.equalsIgnoreCase("title")) {
                        title = value;
                    } else if (key.equalsIgnoreCase("artist")) {
                        artist = value;
                    } else if (key.equalsIgnoreCase("album")) {
                        album = value;
                    } else if (key.equalsIgnoreCase("composer")) {
                        composer = value;
                    } else if (key.equalsIgnoreCase("year")) {
                        year = value;
                    } else if (key.equalsIgnoreCase("track")) {
                        track = value;
                    }

                }
            }

            br.close();

            // Fields are filled only after the whole file has been read.
            edit_title.setText(title);
            edit_artist.setText(artist);
            edit_album.setText(album);
            edit_composer.setText(composer);
            edit_year.setText(year);
            edit_track.setText(track);

            // Deletes every file in the temp folder, this dump included, once the fields hold its
            // values.
            deleteTempFolder();

        } catch (IOException e) {
            e.toString();
        }

    }


    /**
     * Returns the file's duration in milliseconds, parsed as an int from the retriever's duration
     * metadata.
     */
    private int getAudioLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(time);
    }

    public void saveDialog() {
        final Dialog dialog = new Dialog(AudioTagEditorActivtiy.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save);
        dialog.show();

        final EditText editName = dialog.findViewById(R.id.editName);
        Button cancel = dialog.findViewById(R.id.bt_cancel);
        Button ok = dialog.findViewById(R.id.bt_save);

        // The dialog starts with the current name, and whatever the user types becomes the output
        // file name.
        editName.setText(fileName);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The progress dialog must exist before startProcess, because the FFmpeg callbacks
                // show it and update circleView.
                ffmpegProcessDialog();
                //get name
                fileName = editName.getText().toString();
                // fileName is set just before this call so that createCommand builds the output
                // path from the new name.
                startProcess();


            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Only creates the dialog and binds its progress view; startProcess's onStart shows it. Touch
     * and back cannot cancel it, so it stays until onFinish dismisses it.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(AudioTagEditorActivtiy.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void startProcess() {


        String[] command = createCommand();

        FFmpeg.getInstance(AudioTagEditorActivtiy.this).execute(command, new ExecuteBinaryResponseHandler() {
            // Set by onFailure so that onFinish, which runs in both outcomes, skips navigation
            // after a failed save.
            boolean is_failed;

            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
                ffmpegProcessDialog.show();
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                ffmpegProcessDialog.dismiss();
                if (is_failed) {
                    return;
                }
                // After a save, BackScreen opens MyWorkActivity instead of just finishing.
                is_back = false;

                // Without ad removal, a loaded interstitial is shown and its close listener calls
                // BackScreen; in every other case BackScreen runs at once.
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowInterstitialAd();
                } else {
                    BackScreen();
                }
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);
                try {
                    //progress
                    String searchTime = "time=";
                    String searchBitRate = " bitrate";

                    int startIndex = message.indexOf(searchTime);
                    int endIndex = message.indexOf(searchBitRate);

                    if (startIndex != -1 && endIndex != -1) {
                        int timeSearchTextLength = searchTime.length();
                        String extractTime = message.substring(startIndex + timeSearchTextLength, endIndex);

                        if (extractTime != "") {
                            try {
                                // Prefixing the epoch date and parsing in UTC turns the time into
                                // milliseconds since midnight, e.g. "00:01:30.50" gives 90050,
                                // since the digits after the dot are read as 50 ms.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                String format = "1970-01-01 " + extractTime;
                                Date date = df.parse(format);

                                long millis = date.getTime();

                                // Re-reads the input's length on every progress line; for a 180000
                                // ms file, the example above gives 90050 * 100 / 180000 = 50
                                // percent.
                                int totalDuration = getAudioLength(inputPath);
                                int progressDuration = (int) millis;

                                int mProgress = progressDuration * 100 / totalDuration;

                                circleView.setProgress(mProgress);


                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                // Marks the failure for onFinish and tells the user; the screen stays open with
                // the fields intact.
                is_failed = true;
                Toast.makeText(AudioTagEditorActivtiy.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });


    }


    private String[] createCommand() {

        // Output goes to the destination folder with the chosen name and the input's extension,
        // e.g. ".../song edit.mp3"; -y overwrites an existing file of that name.
        outputPath = destination.toString() + "/" + fileName + "." + ext;

        // Each argument is "key=value" built from the current field text; an empty field still
        // writes its key with an empty value.
        StringBuilder title2 = new StringBuilder("title=");
        title2.append(edit_title.getText().toString());

        StringBuilder artist2 = new StringBuilder("artist=");
        artist2.append(edit_artist.getText().toString());

        StringBuilder album2 = new StringBuilder("album=");
        album2.append(edit_album.getText().toString());

        StringBuilder composer2 = new StringBuilder("composer=");
        composer2.append(edit_composer.getText().toString());

        StringBuilder year2 = new StringBuilder("year=");
        year2.append(edit_year.getText().toString());

        StringBuilder track2 = new StringBuilder("track=");
        track2.append(edit_track.getText().toString());


        String[] complexCommand;

        if (is_album_art) {

            // A picked image becomes the second input; -map 0:0 and -map 1:0 keep only the first
            // stream of each input, and -c copy keeps both without re-encoding.
            if (!imagePath.equalsIgnoreCase("")) {
                complexCommand = new String[]{"-y", "-i", inputPath, "-i", imagePath, "-map", "0:0", "-map", "1:0", "-c", "copy", "-metadata", title2.toString(), "-metadata", artist2.toString(), "-metadata", album2.toString(), "-metadata", composer2.toString(), "-metadata", year2.toString(), "-metadata", track2.toString(), outputPath};
            } else {
                // Cover removed: -vn drops the video streams that embedded covers travel in, and
                // the audio is copied unchanged.
                complexCommand = new String[]{"-y", "-i", inputPath, "-vn", "-c", "copy", "-metadata", title2.toString(), "-metadata", artist2.toString(), "-metadata", album2.toString(), "-metadata", composer2.toString(), "-metadata", year2.toString(), "-metadata", track2.toString(), outputPath};
            }

        } else {
            // Cover untouched: the default streams, an existing cover included, are copied as they
            // are, and only the tags change.
            complexCommand = new String[]{"-y", "-i", inputPath, "-c", "copy", "-metadata", title2.toString(), "-metadata", artist2.toString(), "-metadata", album2.toString(), "-metadata", composer2.toString(), "-metadata", year2.toString(), "-metadata", track2.toString(), outputPath};
        }

        return complexCommand;
    }

    public void deleteTempFolder() {
        if (destinationTemp.isDirectory()) {
            // Deletes only entries directly inside the temp folder; File.delete does not remove a
            // non-empty subfolder.
            String[] children = destinationTemp.list();
            for (int i = 0; i < children.length; i++) {
                new File(destinationTemp, children[i]).delete();
            }
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Ad setup runs on every resume, so a change made elsewhere, such as to consent, is
            // picked up when the user returns.
            runOnUiThread(new Runnable() {
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    private void AdMobConsent() {

        // Ads load only if they are not removed, the device is online and
        // GOOGLE_PLAY_STORE_USERS_ONLY is set. An EEA user without recorded consent goes through
        // the consent process first, and every other case hides the ad area.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(AudioTagEditorActivtiy.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        // In this branch the ad area is neither loaded nor hidden.
                        eu_consent_Class.DoConsentProcess(AudioTagEditorActivtiy.this, AudioTagEditorActivtiy.this);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }
            } else {
                Hide_Ad_Layout();
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle bundle = new Bundle();
            // The bundle is attached to both requests only when SHOW_NON_PERSONALIZE_ADS is set;
            // otherwise plain requests are built.
            bundle.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView ad_view = new AdView(this);
            ad_view.setAdSize(getAdSize());
            // The banner is created in code and added to the ad layout at full width and wrapped
            // height.
            ad_view.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            ad_view.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(ad_view, adParams);

            // The interstitial is loaded now so it can be ready when a save finishes or back is
            // pressed.
            admob_interstitial = new InterstitialAd(AudioTagEditorActivtiy.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to density-independent pixels, e.g. 1080 px at density 2.625
        // gives 411; the adaptive banner is sized from that width.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Marks this as a back navigation so BackScreen only finishes instead of opening
        // MyWorkActivity.
        is_back = true;

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // admob_interstitial stays null when LoadAd never ran, e.g. with ads removed or while
        // offline; an ad that has not loaded also falls straight through to BackScreen.
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        if (is_back) {
            finish();
            // Zero animations make the close instant.
            overridePendingTransition(0, 0);
        } else {
            Intent i = new Intent(AudioTagEditorActivtiy.this, MyWorkActivity.class);
            // IS_FROM_HOME is false because the user arrives from the editor after a save.
            i.putExtra("IS_FROM_HOME", false);
            startActivity(i);
            finish();
        }
    }
}
