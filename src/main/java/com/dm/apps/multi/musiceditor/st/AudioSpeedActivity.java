/*
 * Lets the user pick an audio file, choose a playback tempo on a seek bar, preview it, and
 * re-encode it with FFmpeg's atempo filter into a fixed folder on external storage. Intent extras
 * or the picker result fill the shared fields inputPath, fileName, duration, size and ext, which
 * the preview, the save dialog and the FFmpeg command all read. Saving runs saveDialog, then
 * ffmpegProcessDialog to build the progress dialog, then startProcess. The FFmpeg callbacks in
 * startProcess show progress and, on success, hand off to ad display and BackScreen. The is_back
 * flag, set just before ShowInterstitialAd, decides where BackScreen navigates once any ad closes.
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
import com.dm.apps.multi.musiceditor.st.player.SpeedPlayerDialog;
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

public class AudioSpeedActivity extends AppCompatActivity {

    // interstitial ad
    InterstitialAd admob_interstitial;

    // advance ad request
    AdRequest banner_adRequest, interstitial_adRequest;

    // ad view layout
    RelativeLayout rel_ad_layout;

    ImageView img_back, img_save, img_play;
    TextView txt_name, txt_duration, txt_size, txt_speed, txt_audio_path;
    SeekBar seekbar_speed;

    LinearLayout lay_change_audio;

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's reply.
     */
    int PICK_AUDIO = 1;

    /**
     * Describe the current source file and the file being written; ext is the text after the last
     * dot of inputPath, so a path with no dot yields the whole path as the extension.
     */
    String inputPath, outputPath, fileName, duration, size, ext;

    File destination;
    /**
     * Built in ffmpegProcessDialog before startProcess runs, because the FFmpeg callbacks show,
     * dismiss and update it through circleView.
     */
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView;

    /**
     * Raw seek bar progress, not the tempo; the tempo is derived as (speed + 5) * 0.1, so the
     * default 7 means 1.2x, progress 0 means 0.5x and progress 5 means 1.0x.
     */
    float speed = 7;

    /**
     * True when leaving through a back press, false after a successful save; BackScreen reads it
     * to choose between finishing and opening MyWorkActivity.
     */
    boolean is_back = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including a missing FILE_PATH extra in findId, is printed
        // and the screen stays open with whatever views were bound by then.
        try {
            super.onCreate(savedInstanceState);
            // set content view
            setContentView(R.layout.activity_audio_speed);

            // find output path
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_speed));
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
        // Throws if the FILE_PATH extra is absent, before any view is bound; the exception is
        // caught in onCreate.
        ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

        txt_audio_path = findViewById(R.id.txt_audio_path);
        txt_name = findViewById(R.id.txt_name);
        txt_duration = findViewById(R.id.txt_duration);
        txt_size = findViewById(R.id.txt_size);

        txt_audio_path.setText(inputPath);
        txt_name.setText(fileName);
        txt_duration.setText(duration);
        txt_size.setText(size);

        txt_speed = findViewById(R.id.txt_speed);
        // The label shows the tempo with one decimal, formatted in the default locale, so the
        // default progress 7 shows 1.2.
        txt_speed.setText(String.format("%.1f", (speed + 5) * 0.1f));

        seekbar_speed = findViewById(R.id.seekbar_speed);
        // Set before the listener is attached, so this initial value does not pass through
        // onProgressChanged.
        seekbar_speed.setProgress((int) speed);
        seekbar_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Stores raw progress; every reader converts it to a tempo with the same formula.
                speed = i;
                txt_speed.setText(String.format("%.1f", (speed + 5) * 0.1f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lay_change_audio = findViewById(R.id.lay_change_audio);
        lay_change_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(AudioSpeedActivity.this, PickAudioActivity.class);
                it.putExtra("IsNeedRecorder", true);
                it.putExtra("MaxNumber", 1);
                it.putExtra("isNeedFolderList", true);
                // The reply arrives in onActivityResult under PICK_AUDIO.
                startActivityForResult(it, PICK_AUDIO);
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
                // The preview receives the same tempo value that startProcess later puts into the
                // atempo filter, together with the current file's details.
                SpeedPlayerDialog dialog = SpeedPlayerDialog.getInstance(AudioSpeedActivity.this);
                dialog.setAudioPath(inputPath);
                dialog.setSpeed((speed + 5) * 0.1f);
                dialog.setName(fileName);
                dialog.setDuration(duration);
                dialog.setSize(size);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Both cancel and dismiss release the dialog's static MediaPlayer, but only while
                // it is playing; a paused or stopped player is left untouched here.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (SpeedPlayerDialog.mp != null && SpeedPlayerDialog.mp.isPlaying()) {
                            SpeedPlayerDialog.mp.stop();
                            SpeedPlayerDialog.mp.reset();
                            SpeedPlayerDialog.mp.release();
                            SpeedPlayerDialog.mp = null;
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (SpeedPlayerDialog.mp != null && SpeedPlayerDialog.mp.isPlaying()) {
                            SpeedPlayerDialog.mp.stop();
                            SpeedPlayerDialog.mp.reset();
                            SpeedPlayerDialog.mp.release();
                            SpeedPlayerDialog.mp = null;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked entry is used, matching the MaxNumber of 1 sent to the picker; its
        // duration and size are converted to display strings with Util.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_AUDIO) {
            ArrayList<AudioFile> pickedFiles = data.getParcelableArrayListExtra("ResultPickAudio");
            inputPath = pickedFiles.get(0).getPath();
            fileName = pickedFiles.get(0).getName();
            duration = Util.getDurationString(pickedFiles.get(0).getDuration());
            size = Util.getFileSize(pickedFiles.get(0).getSize());
            ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

            txt_audio_path.setText(inputPath);
            txt_name.setText(fileName);
            txt_duration.setText(duration);
            txt_size.setText(size);
        }
    }

    /**
     * Reads the duration in milliseconds from the file's metadata on each call; if the key is
     * missing, Integer.parseInt on null throws NumberFormatException, which onProgress catches.
     */
    private int getAudioLength(String inputPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(inputPath);
        String outDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(outDuration);
    }

    /**
     * Asks for the output name, prefilled with the current file name; Save builds the progress
     * dialog before startProcess because the FFmpeg callbacks need it.
     */
    public void saveDialog() {
        final Dialog saveDialog = new Dialog(AudioSpeedActivity.this, R.style.TransparentBackground);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.dialog_save);
        saveDialog.show();

        final EditText editName = saveDialog.findViewById(R.id.editName);
        Button bt_Save = saveDialog.findViewById(R.id.bt_save);
        Button bt_Cancel = saveDialog.findViewById(R.id.bt_cancel);

        editName.setText(fileName);

        bt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
                ffmpegProcessDialog();
                // Read after dismissing but before startProcess, so the typed name becomes the
                // output file name; an empty entry produces a file named only by its extension.
                fileName = editName.getText().toString();
                startProcess();
            }
        });

        bt_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
    }

    /**
     * Builds but does not show the progress dialog, which onStart shows; it cannot be cancelled by
     * touch or back, so it stays up until onFinish dismisses it.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(AudioSpeedActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void startProcess() {
        // The output keeps the input's extension, so FFmpeg chooses the same container, and the -y
        // flag overwrites an existing file with that name.
        outputPath = destination.toString() + "/" + fileName + "." + ext;
        float tempo = (this.speed + 5) * 0.1f;
        // atempo changes speed without changing pitch; -vn drops any video or cover-art stream and
        // -map_metadata -1 discards the source's tags.
        String[] cmd = {"-y", "-i", inputPath, "-filter:a", "atempo=" + tempo, "-vn", "-map_metadata", "-1", outputPath};
        FFmpeg ffmpeg = FFmpeg.getInstance(AudioSpeedActivity.this);
        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            // Set by onFailure and read in onFinish, so a failed run only dismisses the dialog and
            // stays on this screen.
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

                // show interstitial ad
                is_back = false;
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
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                is_failed = true;
                Toast.makeText(AudioSpeedActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(String message) {
                try {
                    Log.e("FFMPEG :", message);

                    // FFmpeg progress lines contain text like time=00:01:30.00 bitrate=...; the
                    // span between the two markers is the elapsed output time.
                    int startpos = message.indexOf("time=");
                    int endpos = message.indexOf(" bitrate");

                    if ((startpos != -1) && (endpos != -1)) {
                        String showtime = message.substring((startpos + 5), endpos);

                        if (!showtime.isEmpty()) {
                            try {
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // Prefixing the epoch date and parsing in UTC turns the time of
                                // day into milliseconds, e.g. 00:01:30.000 gives 90000, and
                                // against a 180000 ms file that yields 50 percent.
                                Date d = sdf1.parse("1970-01-01 " + showtime);
                                long elapsedMs = (d.getTime());
                                // The file length is re-read from metadata on every progress line.
                                int percent = ((int) elapsedMs * 100) / (getAudioLength(inputPath));
                                circleView.setProgress(percent);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Ad setup reruns on every resume, so a change in consent or ad removal takes effect when
        // the user returns to this screen.
        try {
            super.onResume();

            // load ads according to consent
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

    // check for admob consent
    private void AdMobConsent() {
        // Banners load only when ads are not removed, the device is online and
        // GOOGLE_PLAY_STORE_USERS_ONLY is set; EEA users also need ADS_CONSENT_SET, and without it
        // the consent flow starts instead of hiding the layout.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(AudioSpeedActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            // load ads if app is installed from google play store only
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(AudioSpeedActivity.this, AudioSpeedActivity.this);
                    }
                } else if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    // load ads if app is installed from google play store only
                    LoadAd();
                } else {
                    // hide ads if app is not installed from google play store
                    Hide_Ad_Layout();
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
            // generate advance admob request
            Bundle extras = new Bundle();
            // The npa extra asks for non-personalized ads; it is attached to both requests only
            // when SHOW_NON_PERSONALIZE_ADS is set.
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

            AdView mAdView = new AdView(this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clears any banner added on an earlier resume, since LoadAd can run on each onResume.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, adParams);

            //Initiate the interstitial ad
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Closing the interstitial is what continues navigation after a save or back press;
            // load failures need no handling here because ShowInterstitialAd falls back to
            // BackScreen when no ad is loaded.
            admob_interstitial.setAdListener(new AdListener() {

                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdLoaded() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Adaptive banners take their width in dp, so 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs before the ad logic; is_back is then set so that BackScreen
        // finishes rather than opening MyWorkActivity.
        super.onBackPressed();
        is_back = true;
        // show interstitial ad
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
            ShowInterstitialAd();
        else
            BackScreen();
    }

    /**
     * Each branch ends in navigation: either the ad is shown and its onAdClosed calls BackScreen,
     * or BackScreen is called directly.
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
     * After a back press it finishes with no transition animation; after a save it opens
     * MyWorkActivity with IS_FROM_HOME false and then finishes this screen.
     */
    private void BackScreen() {
        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent backIntent = new Intent(AudioSpeedActivity.this, MyWorkActivity.class);
            backIntent.putExtra("IS_FROM_HOME", false);
            startActivity(backIntent);
            finish();
        }
    }
}
