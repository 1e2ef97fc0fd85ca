/*
 * Shows the details of one audio file, lets the user preview it or pick another, and saves a
 * reversed copy made with FFmpeg's areverse filter into a folder on external storage. findId reads
 * the file details from the launching intent and wires the buttons. The save button runs
 * saveDialog, then ffmpegProcessDialog, then startProcess; FFmpeg's log lines drive a circular
 * progress view. When the job finishes without failure, either an interstitial ad is shown or
 * BackScreen runs. The shared is_back flag, set by back presses and by save completion, decides
 * whether BackScreen simply finishes or opens MyWorkActivity. onResume runs the ad-consent checks,
 * which read flags stored in FastSave.
 */
package com.dm.apps.multi.musiceditor.st;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class AudioReverseActivity extends AppCompatActivity {

    /**
     * Views filled from the current selection; onActivityResult refreshes them when another file
     * is picked.
     */
    TextView txt_name, txt_duration, txt_size, txt_audio_path;
    ImageView img_play, img_save;
    LinearLayout lay_change_audio;
    /**
     * Request code sent with the picker intent and matched again in onActivityResult.
     */
    int PICK_AUDIO = 1;
    /**
     * Details of the selected file, first taken from intent extras and replaced after a new pick;
     * fileName is later overwritten with the name the user types in the save dialog.
     */
    String inputPath, duration, size, fileName;

    /**
     * Output folder; every reversed file is written here by startProcess.
     */
    File destination;
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView;

    /**
     * ext is taken from the input path, so the output keeps the input's extension and FFmpeg picks
     * the same container from it.
     */
    String outputPath, ext;
    ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including a missing FILE_PATH extra, is caught and printed,
        // so the activity stays open instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_reverse);

            // Folder path is built from the app name and folder string resources, and it is
            // created only when it does not already exist.
            destination = new File(Environment.getExternalStorageDirectory() + "/"
                    + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_reverse));
            if (!destination.exists()) {
                destination.mkdirs();
            }

            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void findId() {

        inputPath = getIntent().getStringExtra("FILE_PATH");
        fileName = getIntent().getStringExtra("NAME");
        duration = getIntent().getStringExtra("DURATION");
        size = getIntent().getStringExtra("SIZE");
        // Text after the last dot, e.g. "/music/song.mp3" gives "mp3"; with no dot, lastIndexOf
        // returns -1, so the whole path becomes ext.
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
                // Asks the picker for at most one file, with the recorder and folder list enabled;
                // the result comes back through onActivityResult with PICK_AUDIO.
                Intent intent = new Intent(AudioReverseActivity.this, PickAudioActivity.class);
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
                // Listeners are attached after show(); they only matter once the dialog closes.
                SimplePlayerDialog playerDialog = SimplePlayerDialog.getInstance(AudioReverseActivity.this);
                playerDialog.setAudioPath(inputPath);
                playerDialog.setName(fileName);
                playerDialog.setDuration(duration);
                playerDialog.setSize(size);
                playerDialog.setCanceledOnTouchOutside(false);
                playerDialog.show();

                playerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Releases the player's shared static MediaPlayer only while it is still
                        // playing, and nulls it so later checks see no player.
                        if (SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()) {
                            SimplePlayerDialog.mp.stop();
                            SimplePlayerDialog.mp.reset();
                            SimplePlayerDialog.mp.release();
                            SimplePlayerDialog.mp = null;
                        }
                    }
                });

                playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Same cleanup as on cancel, covering the other ways the dialog can close.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for this request is handled; the first element is used because
        // the picker was limited to one file.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_AUDIO) {
            ArrayList<AudioFile> result = data.getParcelableArrayListExtra("ResultPickAudio");

            inputPath = result.get(0).getPath();
            fileName = result.get(0).getName();
            // Util turns the raw duration and size into display strings, the same form the intent
            // extras supplied.
            duration = Util.getDurationString(result.get(0).getDuration());
            size = Util.getFileSize(result.get(0).getSize());
            ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

            txt_audio_path.setText(inputPath);
            txt_name.setText(fileName);
            txt_duration.setText(duration);
            txt_size.setText(size);
        }
    }

    /**
     * Returns the file's duration in milliseconds, parsed from the metadata string; a missing
     * value makes parseInt throw NumberFormatException.
     */
    private int getAudioLength(String path) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);

        String length = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The retriever is released before parsing, so it is freed even when the value does
            // not parse; the catch is there because release declares IOException.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(length);
    }

    public void saveDialog() {

        final Dialog saveDialog = new Dialog(this, R.style.TransparentBackground);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.dialog_save);
        saveDialog.show();

        final EditText editName = saveDialog.findViewById(R.id.editName);
        Button bt_save = saveDialog.findViewById(R.id.bt_save);
        Button bt_cancel = saveDialog.findViewById(R.id.bt_cancel);

        editName.setText(fileName);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the progress dialog must exist before startProcess, because
                // onStart shows it and onProgress uses circleView, and fileName must hold the
                // typed name before startProcess builds outputPath from it.
                saveDialog.dismiss();
                ffmpegProcessDialog();
                fileName = editName.getText().toString();
                startProcess();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
    }

    /**
     * Builds the progress dialog but does not show it; it cannot be cancelled by touch or back, so
     * it stays up until onFinish dismisses it.
     */
    public void ffmpegProcessDialog() {

        ffmpegProcessDialog = new Dialog(this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void startProcess() {
        // For example, destination ".../AppName/Reverse", name "song" and ext "mp3" give
        // ".../AppName/Reverse/song.mp3".
        outputPath = destination + "/" + fileName + "." + ext;

        // -y overwrites an existing file of the same name, -af areverse reverses the audio, -vn
        // drops any video stream such as embedded cover art, and -map_metadata -1 strips the
        // input's tags.
        String[] command = {"-y", "-i", inputPath, "-af", "areverse", "-vn", "-map_metadata",
                "-1", outputPath};

        FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
            // Set by onFailure and read by onFinish, which runs after success or failure alike.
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
                // After a failure the toast has already been shown and the user stays on this
                // screen to retry.
                if (is_failed) {
                    return;
                }
                // Marks this as a save rather than a back press, so BackScreen opens
                // MyWorkActivity.
                is_back = false;
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowInterstitialAd();
                }else{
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
                    // Elapsed time sits between "time=" and " bitrate" in the log line
                    int indexDur1 = message.indexOf("time=");
                    // Both markers must be present; lines without them, such as header output, are
                    // skipped.
                    int indexDur2 = message.indexOf(" bitrate");

                    if (indexDur1 != -1 && indexDur2 != -1) {
                        // For a line like "size= 512kB time=00:01:05.00 bitrate= 64.1kbits/s",
                        // this yields "00:01:05.00".
                        String outTime = message.substring((indexDur1 + 5), indexDur2);
                        if (outTime != "") {
                            try {
                                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // Prefixing the epoch date and parsing in UTC turns the clock time
                                // into elapsed milliseconds; "00:01:05.00" gives 65000.
                                Date date = dateFormatter.parse("1970-01-01 " + outTime);

                                // The input's duration is read from the file again for each
                                // progress line; with 130000 ms total, 65000 * 100 / 130000 gives
                                // 50 percent.
                                int progress = (int) date.getTime() * 100 / getAudioLength(inputPath);
                                circleView.setProgress(progress);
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
                // Setting this stops onFinish from showing an ad or leaving the screen.
                is_failed = true;
                Toast.makeText(AudioReverseActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    InterstitialAd admob_interstitial;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest, interstitial_adRequest;
    /**
     * Chooses BackScreen's target: true after a back press, false after a finished save.
     */
    boolean is_back = false;

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The consent and ad checks run again on every resume, so a change to the stored flags
            // takes effect when the user returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Ads load only when ads are not removed, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is set; EEA users also need ADS_CONSENT_SET, and without it the
     * consent process is started instead; every other case hides the ad area.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (eu_consent_Class.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }

                    } else {
                        eu_consent_Class.DoConsentProcess(this, AudioReverseActivity.this);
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

            Bundle extras = new Bundle();
            // The "npa" extra is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise
            // both requests are built plain.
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

            AdView admobAdView = new AdView(this);
            // A medium-rectangle banner filling the ad area's width is created on each load.
            admobAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            admobAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admobAdView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clears the banner added by an earlier resume so repeated onResume calls do not stack
            // banners.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(admobAdView, params);

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Closing the interstitial calls BackScreen, so navigation continues with whatever
            // is_back was set to before the ad was shown.
            admob_interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // is_back is set before the ad or BackScreen runs, so both paths finish this screen rather
        // than opening MyWorkActivity.
        is_back = true;

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        }else {
            BackScreen();
        }
    }

    /**
     * Falls through to BackScreen when no interstitial was created or it has not loaded, so
     * navigation never waits on an ad.
     */
    private void ShowInterstitialAd(){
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
        // For a back press the activity finishes with no transition animation; after a save it
        // opens MyWorkActivity with IS_FROM_HOME false and then finishes.
        if(is_back){
            finish();
            overridePendingTransition(0, 0);
        }else{
            Intent intent = new Intent(AudioReverseActivity.this, MyWorkActivity.class);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }
}
