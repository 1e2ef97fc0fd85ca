/*
 * Mixes two audio files into one with FFmpeg and saves the result under an app folder on external
 * storage. The two starting tracks arrive as a parcelable list in the launching intent, and either
 * slot can be replaced through PickAudioActivity. Per-track volume and the shortest/longest length
 * choice are held in fields that startProcess turns into an amix command once the save dialog
 * confirms a name. When the job finishes, an interstitial ad or BackScreen follows, and the shared
 * is_back flag decides whether BackScreen only closes this screen or opens MyWorkActivity. Ads are
 * set up again on every resume from stored preference flags.
 */
package com.dm.apps.multi.musiceditor.st;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.white.progressview.CircleProgressView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class AudioMixActivity extends AppCompatActivity {

    ImageView img_back, img_save, img_play_1, img_play_2, img_shortest, img_longest;
    TextView txt_audio_path_1, txt_name_1, txt_duration_1, txt_size_1;
    TextView txt_audio_path_2, txt_name_2, txt_duration_2, txt_size_2;
    SeekBar seekbar_audio_1, seekbar_audio_2;
    RelativeLayout rel_ad_layout;
    LinearLayout lay_change_audio_1, lay_change_audio_2, lay_shortest, lay_longest;
    /**
     * Request codes passed to startActivityForResult by the two change-audio buttons;
     * onActivityResult compares against them to decide which slot the picked file replaces.
     */
    int PICK_AUDIO_1 = 1, PICK_AUDIO_2 = 2;
    /**
     * Overwritten in findId from the intent extra; only entries 0 and 1 are ever read.
     */
    public static ArrayList<AudioFile> audioList = new ArrayList<>();
    /**
     * ext always comes from the first input's path, so the output file takes the first track's
     * extension; fileName_1 is also reused as the output name after the save dialog.
     */
    String inputPath_1, inputPath_2, outputPath, fileName_1, fileName_2, ext, duration_1, duration_2, size_1, size_2;
    File destination;
    /**
     * Raw seekbar progress for each track; the initial 100 matches setProgress(100) in findId,
     * because the listeners are attached only after that call and so do not fire for it.
     */
    float volume_1 = 100, volume_2 = 100;
    /**
     * Pasted verbatim into the amix duration option; the code only ever assigns "shortest" or
     * "longest".
     */
    String duration_type = "shortest";

    /**
     * Created in ffmpegProcessDialog, shown from the FFmpeg onStart callback and updated through
     * circleView in onProgress, so it must exist before startProcess runs.
     */
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView;
    SimplePlayerDialog simplePlayerDialog1, simplePlayerDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception during setup, including one thrown from findId, is printed rather than
        // rethrown.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_mix);

            // Output folder is the external storage root, then the app name, then the mixer folder
            // name; it is created with its parents if missing.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_mixer));
            if (!destination.exists()) {
                destination.mkdirs();
            }

            findId();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Requires a "FILE_PATH" parcelable list extra with at least two entries; it fills both slots,
     * binds every view and installs all click and seekbar listeners.
     */
    public void findId() {

        audioList = getIntent().getExtras().getParcelableArrayList("FILE_PATH");

        inputPath_1 = audioList.get(0).getPath();
        fileName_1 = audioList.get(0).getName();
        duration_1 = Util.getDurationString(audioList.get(0).getDuration());
        size_1 = Util.getFileSize(audioList.get(0).getSize());
        // Text after the last dot; for "song.mp3" this gives "mp3", and a path with no dot yields
        // the whole path because lastIndexOf returns -1.
        ext = inputPath_1.substring(inputPath_1.lastIndexOf(".") + 1);

        inputPath_2 = audioList.get(1).getPath();
        fileName_2 = audioList.get(1).getName();
        duration_2 = Util.getDurationString(audioList.get(1).getDuration());
        size_2 = Util.getFileSize(audioList.get(1).getSize());

        txt_audio_path_1 = findViewById(R.id.txt_audio_path_1);
        txt_name_1 = findViewById(R.id.txt_name_1);
        txt_duration_1 = findViewById(R.id.txt_duration_1);
        txt_size_1 = findViewById(R.id.txt_size_1);

        txt_audio_path_2 = findViewById(R.id.txt_audio_path_2);
        txt_name_2 = findViewById(R.id.txt_name_2);
        txt_duration_2 = findViewById(R.id.txt_duration_2);
        txt_size_2 = findViewById(R.id.txt_size_2);

        txt_audio_path_1.setText(inputPath_1);
        txt_name_1.setText(fileName_1);
        txt_duration_1.setText(duration_1);
        txt_size_1.setText(size_1);

        txt_audio_path_2.setText(inputPath_2);
        txt_name_2.setText(fileName_2);
        txt_duration_2.setText(duration_2);
        txt_size_2.setText(size_2);

        lay_shortest = findViewById(R.id.lay_shortest);
        lay_longest = findViewById(R.id.lay_longest);
        img_shortest = findViewById(R.id.img_shortest);
        img_longest = findViewById(R.id.img_longest);
        // Reset to shortest so the field agrees with the option shown as selected when the screen
        // opens.
        duration_type = "shortest";

        // The two layouts act as a radio pair: each click sets duration_type and swaps the
        // selected background and check icon between them.
        lay_shortest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                duration_type = "shortest";
                lay_shortest.setBackgroundResource(R.drawable.radio_selected_bg);
                img_shortest.setVisibility(View.VISIBLE);
                lay_longest.setBackgroundResource(R.drawable.radio_bg);
                img_longest.setVisibility(View.GONE);
            }
        });

        lay_longest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                duration_type = "longest";
                lay_shortest.setBackgroundResource(R.drawable.radio_bg);
                img_shortest.setVisibility(View.GONE);
                lay_longest.setBackgroundResource(R.drawable.radio_selected_bg);
                img_longest.setVisibility(View.VISIBLE);
            }
        });

        seekbar_audio_1 = findViewById(R.id.seekbar_audio_1);
        seekbar_audio_2 = findViewById(R.id.seekbar_audio_2);

        seekbar_audio_1.setProgress(100);
        seekbar_audio_2.setProgress(100);

        seekbar_audio_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Stored as is; startProcess converts it into an FFmpeg volume factor.
                volume_1 = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbar_audio_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                volume_2 = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lay_change_audio_1 = findViewById(R.id.lay_change_audio_1);
        lay_change_audio_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the picker for a single file; the result is routed back to slot 1 by
                // PICK_AUDIO_1.
                Intent intent = new Intent(AudioMixActivity.this, PickAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, PICK_AUDIO_1);
            }
        });

        lay_change_audio_2 = findViewById(R.id.lay_change_audio_2);
        lay_change_audio_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AudioMixActivity.this, PickAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, PICK_AUDIO_2);
            }
        });

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        img_save = findViewById(R.id.img_save);
        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveDialog();
            }
        });

        img_play_1 = findViewById(R.id.img_play_1);
        img_play_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissing the other preview first fires its dismiss listener, which stops the
                // shared static player before this dialog starts its own playback.
                if (simplePlayerDialog2 != null && simplePlayerDialog2.isShowing()) {
                    simplePlayerDialog2.dismiss();
                }

                simplePlayerDialog1 = SimplePlayerDialog.getInstance(AudioMixActivity.this);
                simplePlayerDialog1.setAudioPath(inputPath_1);
                simplePlayerDialog1.setName(fileName_1);
                simplePlayerDialog1.setDuration(duration_1);
                simplePlayerDialog1.setSize(size_1);
                simplePlayerDialog1.setCanceledOnTouchOutside(false);
                simplePlayerDialog1.show();

                simplePlayerDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // SimplePlayerDialog.mp is a static field shared by both previews; cleanup
                        // runs only when it is non-null and currently playing, then the field is
                        // nulled so later checks see no player.
                        if (SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()) {
                            SimplePlayerDialog.mp.stop();
                            SimplePlayerDialog.mp.reset();
                            SimplePlayerDialog.mp.release();
                            SimplePlayerDialog.mp = null;
                        }
                    }
                });

                simplePlayerDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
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

        img_play_2 = findViewById(R.id.img_play_2);
        img_play_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (simplePlayerDialog1 != null && simplePlayerDialog1.isShowing()) {
                    simplePlayerDialog1.dismiss();
                }

                // Mirrors the first preview but with slot 2's path, name, duration and size.
                simplePlayerDialog2 = SimplePlayerDialog.getInstance(AudioMixActivity.this);
                simplePlayerDialog2.setAudioPath(inputPath_2);
                simplePlayerDialog2.setName(fileName_2);
                simplePlayerDialog2.setDuration(duration_2);
                simplePlayerDialog2.setSize(size_2);
                simplePlayerDialog2.setCanceledOnTouchOutside(false);
                simplePlayerDialog2.show();

                simplePlayerDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        if (SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()) {
                            SimplePlayerDialog.mp.stop();
                            SimplePlayerDialog.mp.reset();
                            SimplePlayerDialog.mp.release();
                            SimplePlayerDialog.mp = null;
                        }
                    }
                });

                simplePlayerDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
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
    }

    /**
     * Only RESULT_OK is handled; the first entry of the "ResultPickAudio" list replaces the slot
     * chosen by the request code, and its labels are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<AudioFile> audioArrayList = data.getParcelableArrayListExtra("ResultPickAudio");
            if (requestCode == PICK_AUDIO_1) {
                inputPath_1 = audioArrayList.get(0).getPath();
                fileName_1 = audioArrayList.get(0).getName();
                duration_1 = Util.getDurationString(audioArrayList.get(0).getDuration());
                size_1 = Util.getFileSize(audioArrayList.get(0).getSize());
                // Only slot 1 recomputes ext, because the output extension follows the first
                // input.
                ext = inputPath_1.substring(inputPath_1.lastIndexOf(".") + 1);

                txt_audio_path_1.setText(inputPath_1);
                txt_name_1.setText(fileName_1);
                txt_duration_1.setText(duration_1);
                txt_size_1.setText(size_1);
            } else if (requestCode == PICK_AUDIO_2) {
                inputPath_2 = audioArrayList.get(0).getPath();
                fileName_2 = audioArrayList.get(0).getName();
                duration_2 = Util.getDurationString(audioArrayList.get(0).getDuration());
                size_2 = Util.getFileSize(audioArrayList.get(0).getSize());

                txt_audio_path_2.setText(inputPath_2);
                txt_name_2.setText(fileName_2);
                txt_duration_2.setText(duration_2);
                txt_size_2.setText(size_2);
            }
        }
    }

    /**
     * Reads the duration metadata in milliseconds and parses it as an int; if the metadata is
     * missing, parseInt throws NumberFormatException, which the onProgress caller catches.
     */
    private int getAudioLength(String audioPath) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioPath);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release is declared to throw IOException, so it needs its own try even though the value
        // has already been read.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(durationStr);
    }

    /**
     * Prefills the name box with the first track's name; Save runs the FFmpeg job and Cancel only
     * closes the dialog.
     */
    public void saveDialog() {

        final Dialog saveDialog = new Dialog(this, R.style.TransparentBackground);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.dialog_save);
        saveDialog.show();

        final EditText editName = saveDialog.findViewById(R.id.editName);
        Button saveButton = saveDialog.findViewById(R.id.bt_save);
        Button cancelButton = saveDialog.findViewById(R.id.bt_cancel);

        editName.setText(fileName_1);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                // The progress dialog and circleView must exist before startProcess, because the
                // FFmpeg callbacks use them; it is shown later, in onStart.
                ffmpegProcessDialog();
                // Overwrites fileName_1, so the output name and any later preview of slot 1 use
                // the typed name.
                fileName_1 = editName.getText().toString();
                startProcess();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
    }

    public void ffmpegProcessDialog() {

        ffmpegProcessDialog = new Dialog(this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void startProcess() {

        // For destination ".../Mixer", name "mix" and ext "mp3" this is ".../Mixer/mix.mp3".
        outputPath = destination.toString() + "/" + fileName_1 + "." + ext;

        // seekbar 0..100 maps to ffmpeg volume factor 0..2
        float vol_1 = this.volume_1 * 0.01F;
        // Progress 50 gives 0.5 then 1.0, which leaves that track's level unchanged; 100 gives
        // 2.0, doubling it.
        vol_1 = vol_1 * 2.0F;
        float vol_2 = this.volume_2 * 0.01F;
        vol_2 = vol_2 * 2.0F;

        // -y overwrites an existing output, the first stream of each input is scaled and labelled
        // a and b, amix joins the two using duration_type, -vn drops any video and -map_metadata
        // -1 strips metadata; with default settings the filter reads
        // "[0:0]volume=2.0[a];[1:0]volume=2.0[b];[a][b]amix=inputs=2:duration=shortest".
        final String[] complexCommand = {"-y", "-i", inputPath_1, "-i", inputPath_2, "-filter_complex", "[0:0]volume=" + vol_1 + "[a];[1:0]volume=" + vol_2 + "[b];[a][b]amix=inputs=2:duration=" + duration_type, "-vn", "-map_metadata", "-1", outputPath};

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {
            // Set by onFailure and read by onFinish, so a failed run closes the progress dialog
            // without leaving the screen.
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
                // false makes BackScreen open MyWorkActivity instead of only finishing.
                is_back = false;
                // With ads enabled, the interstitial is shown and its close listener in LoadAd
                // calls BackScreen; ShowInterstitialAd also calls BackScreen directly when no ad
                // is ready.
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

                    // progress percentage from ffmpeg's "time=" output against the first input's length
                    int startIndex = message.indexOf("time=");
                    // FFmpeg progress lines carry "time=HH:MM:SS.xx bitrate=", and the text
                    // between these two markers is the position already written.
                    int endIndex = message.indexOf(" bitrate");
                    if (startIndex != -1 && endIndex != -1) {

                        String time = message.substring(startIndex + 5, endIndex);

                        if (time != "") {
                            try {
                                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                // Parsing the time as a UTC moment on the epoch date makes getTime
                                // return the elapsed milliseconds with no time-zone offset.
                                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date d = f.parse("1970-01-01 " + time);
                                int value = (int) d.getTime();
                                // Computed in int arithmetic before it becomes a float and
                                // relative to the first input only; for example, "00:01:00.00"
                                // gives 60000 ms, and with a 120000 ms first track this gives 50.
                                float percent = (value * 100) / getAudioLength(inputPath_1);
                                int per = (int) percent;
                                circleView.setProgress(per);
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
                // onFinish runs after this, dismisses the progress dialog and returns early
                // because of the flag.
                is_failed = true;
                Toast.makeText(AudioMixActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The ad decision is repeated on every resume, so preference changes made elsewhere take
     * effect when the screen comes back.
     */
    @Override
    public void onResume() {

        try {
            super.onResume();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception exception) {
            exception.toString();
        }
    }

    /**
     * Removed ads or no connection hides the ad area; an EEA user without stored consent goes
     * through the consent process; otherwise ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is
     * true, and the ad area is hidden when it is false.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(AudioMixActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, AudioMixActivity.this);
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

    /**
     * Looks the container up on each call, since rel_ad_layout is assigned only here and in
     * LoadAd.
     */
    private void Hide_Ad_Layout() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Kept as fields; a new pair is built on each LoadAd call.
     */
    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd admob_interstitial;

    /**
     * Builds the banner and interstitial requests, places an adaptive banner in the ad area and
     * loads an interstitial whose closing leads to BackScreen; any exception is printed and ads
     * are skipped.
     */
    private void LoadAd() {

        try {

            Bundle extras = new Bundle();
            // This extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is set; the other
            // branch builds plain requests.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {

                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView admob_adview = new AdView(AudioMixActivity.this);
            admob_adview.setAdSize(getAdSize());
            admob_adview.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admob_adview.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clears the container first so repeated resumes replace the banner instead of
            // stacking them.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(admob_adview, layoutParams);

            admob_interstitial = new InterstitialAd(AudioMixActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Navigation after the ad depends on is_back, which was set before the ad was
                    // shown.
                    BackScreen();
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int error) {
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Banner width in density-independent pixels is the screen width in pixels divided by density;
     * for example, 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AudioMixActivity.this, adWidth);
    }

    /**
     * True when the ad or navigation path was started by the back button; false after a successful
     * mix.
     */
    boolean is_back = false;

    @Override
    public void onBackPressed() {

        // The default back handling runs before the ad and navigation logic below.
        super.onBackPressed();

        is_back = true;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Falls back to BackScreen when no interstitial exists or none has loaded yet, so navigation
     * does not wait for an ad; a shown ad reaches BackScreen through its close listener.
     */
    private void ShowInterstitialAd() {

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

    /**
     * After back, the screen finishes with no transition animation; after a mix, it opens
     * MyWorkActivity with IS_FROM_HOME set to false and then finishes.
     */
    private void BackScreen() {

        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(AudioMixActivity.this, MyWorkActivity.class);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }

}
