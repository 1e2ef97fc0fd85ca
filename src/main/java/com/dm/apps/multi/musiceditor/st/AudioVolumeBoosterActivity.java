/*
 * Lets the user raise or lower the loudness of one audio file by a decibel gain and save the
 * result as a new file. The file's path, name, duration and size arrive as intent extras and can
 * be replaced by picking another file. The seek bar sets the gain, and the save dialog then runs
 * an FFmpeg volume filter that writes into the app's booster folder, with a circular progress
 * dialog fed from FFmpeg's log lines. When the run ends, or on back, an interstitial ad may be
 * shown first, and the is_back flag decides whether the screen simply closes or opens the
 * saved-work list.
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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class AudioVolumeBoosterActivity extends AppCompatActivity {

    /**
     * Request code for the picker launched from lay_change_audio; onActivityResult only reacts
     * when the result carries this code.
     */
    int PICK_AUDIO = 1;
    /**
     * ext is the text after the last dot of inputPath, so "song.mp3" gives "mp3"; if the path has
     * no dot, lastIndexOf returns -1 and ext becomes the whole path.
     */
    String inputPath, outputPath, fileName, duration, size , ext;
    TextView txt_audio_path, txt_name, txt_duration, txt_size, txt_volume;
    LinearLayout lay_change_audio;
    SeekBar seekbar_boost;
    ImageView img_back, img_save, img_play;
    /**
     * Seek bar position, with 20 as the zero-gain point: the gain in dB is boost_value - 20, so
     * the starting 22 means +2 dB and position 0 means -20 dB.
     */
    int boost_value = 22;
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView ;
    File destination ;
    /**
     * Chooses BackScreen's route: true finishes this screen, false opens MyWorkActivity after a
     * successful save.
     */
    boolean is_back = false;

    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_volume_booster);

             // The output folder is created before findId wires the save button, so startProcess
             // can build outputPath inside an existing directory.
             destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)
                    + "/" + getString(R.string.folder_audio_booster));

            if (!destination.exists()) {
                destination.mkdirs();
            }

            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the intent extras before any view is filled; inputPath must be non-null because ext is
     * derived from it straight away.
     */
    public void findId(){
        inputPath = getIntent().getStringExtra("FILE_PATH");
        fileName = getIntent().getStringExtra("NAME");
        duration = getIntent().getStringExtra("DURATION");
        size = getIntent().getStringExtra("SIZE");
        ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

        txt_audio_path = findViewById(R.id.txt_audio_path);
        txt_name = findViewById(R.id.txt_name);
        txt_duration = findViewById(R.id.txt_duration);
        txt_size = findViewById(R.id.txt_size);
        txt_audio_path.setText(inputPath);
        txt_name.setText(fileName);
        txt_duration.setText(duration);
        txt_size.setText(size);

        txt_volume = findViewById(R.id.txt_volume);
        txt_volume.setText("" + (boost_value - 20));

        seekbar_boost = findViewById(R.id.seekbar_boost);
        seekbar_boost.setProgress(boost_value);
        seekbar_boost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and boost_value stay in step here, and startProcess reads boost_value
                // directly, so the gain saved is the one last shown.
                boost_value = progress;
                txt_volume.setText("" + (boost_value - 20));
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
                Intent intent = new Intent(AudioVolumeBoosterActivity.this, PickAudioActivity.class);
                // MaxNumber 1 asks the picker for a single file, matching onActivityResult, which
                // only reads element 0.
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
                // The player always gets the current inputPath, so after a new pick it plays the
                // new file, not the boosted output.
                SimplePlayerDialog simplePlayerDialog = SimplePlayerDialog.getInstance(AudioVolumeBoosterActivity.this);
                simplePlayerDialog.setAudioPath(inputPath);

                simplePlayerDialog.setName(fileName);
                simplePlayerDialog.setDuration(duration);
                simplePlayerDialog.setSize(size);

                simplePlayerDialog.setCanceledOnTouchOutside(false);
                simplePlayerDialog.show();

                simplePlayerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // The player object is a static field shared through SimplePlayerDialog;
                        // it is stopped, released and cleared here only while it is still playing.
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
                    public void onDismiss(DialogInterface dialog) {

                        // Dismiss runs the same cleanup as cancel, so closing the dialog by any
                        // route stops a playing track.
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

        // Replaces every field taken from the intent extras, including ext, so a later save uses
        // the new file's extension.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_AUDIO) {
            List<AudioFile> listAudioPick = data.getParcelableArrayListExtra("ResultPickAudio");
            inputPath = listAudioPick.get(0).getPath();
            fileName = listAudioPick.get(0).getName();
            // The picker gives duration and size as numbers, and Util turns them into the same
            // display strings that the extras supply.
            duration = Util.getDurationString(listAudioPick.get(0).getDuration());
            size = Util.getFileSize(listAudioPick.get(0).getSize());
            ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

            txt_audio_path.setText(inputPath);
            txt_name.setText(fileName);
            txt_duration.setText(duration);
            txt_size.setText(size);
        }
    }

    /**
     * Returns the track length in milliseconds from the file's metadata; if that key is missing,
     * Integer.parseInt throws NumberFormatException, which the catch in onProgress absorbs.
     */
    private int getAudioLength(String inputPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(inputPath);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(durationStr);
    }


    public void saveDialog() {
        final Dialog saveDialog = new Dialog(AudioVolumeBoosterActivity.this, R.style.TransparentBackground);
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
                // The progress dialog is built before fileName is taken from the edit box, and
                // startProcess reads fileName only after that, so the typed name becomes the
                // output file name.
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
     * Builds the dialog but does not show it; the FFmpeg handler's onStart shows it. Because it
     * cannot be cancelled, the user cannot leave the dialog while the job runs.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(AudioVolumeBoosterActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        // circleView is held in a field so onProgress can update it from each log line.
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }


    private void startProcess() {

        // With fileName "mix" and ext "mp3", the output is <destination>/mix.mp3; -y in the
        // command overwrites a file of that name.
        outputPath = destination.toString() + "/" + fileName + "." + ext;

        int gainDb = this.boost_value - 20;

        // FFmpeg applies the volume filter with the gain in dB, -vn drops any video or cover
        // stream, and -map_metadata -1 leaves out the input's metadata in the output.
        String[] command = {"-y", "-i", inputPath, "-filter:a", "volume=" + gainDb + "dB", "-vn", "-map_metadata", "-1", outputPath};

        FFmpeg.getInstance(AudioVolumeBoosterActivity.this).execute(
                command,
                new ExecuteBinaryResponseHandler() {
                    // Set by onFailure, which runs before onFinish, so a failed run closes the
                    // dialog without any ad or navigation and leaves the user on this screen.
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

                        // After a save, BackScreen must open the saved-work list, whether it is
                        // called now or later from the interstitial's close callback.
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
                    public void onProgress(String message) {
                        Log.e("FFMPEG :", message);
                        try {
                            // FFmpeg status lines contain "time=HH:MM:SS.xx bitrate=", and the
                            // text between those markers is the position processed so far.
                            int start = message.indexOf("time=");
                            int end = message.indexOf(" bitrate");

                            if (start != -1 && end != -1) {
                                String time = message.substring(start + 5, end);

                                if (time != "") {
                                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                    f.setTimeZone(TimeZone.getTimeZone("UTC"));

                                    try {
                                        // Prefixing the epoch date and parsing in UTC turns the
                                        // elapsed time into milliseconds: "00:00:30.00" gives
                                        // 30000, and against a 120000 ms track that is 30000 * 100
                                        // / 120000 = 25 percent.
                                        Date d = f.parse("1970-01-01 " + time);
                                        int percent = (int) (d.getTime() * 100 / getAudioLength(inputPath));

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

                    @Override
                    public void onFailure(String message) {
                        Log.e("FFMPEG :", "Failure : " + message);
                        is_failed = true;
                        Toast.makeText(AudioVolumeBoosterActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }


    /**
     * The ad check runs on every resume, so changes to the consent or remove-ads flags take effect
     * when the user comes back to this screen.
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
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Ads load only when ads are not removed, the device is online, and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. An EEA user who has not yet set consent is sent to the
     * consent flow instead, and every other case hides the ad area.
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
                        eu_consent_Class.DoConsentProcess(this, this);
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

    /**
     * Builds matching banner and interstitial requests: the extras bundle is attached to both only
     * when SHOW_NON_PERSONALIZE_ADS is set.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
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

            final AdView mAdView = new AdView(this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Old views are removed first, so repeated onResume calls replace the banner instead
            // of stacking new ones.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, params);

            //full screen ads
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial is the route by which ShowInterstitialAd hands over
                    // to BackScreen after an ad has been shown.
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

        // Converts pixels to density-independent width for the adaptive banner: 1080 px at density
        // 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);


        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set after super.onBackPressed, so BackScreen takes the finish route rather than opening
        // the saved-work list.
        is_back = true;

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Falls back to BackScreen at once when no interstitial was created (ads were never loaded) or
     * when it has not finished loading, so navigation never waits on an ad.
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
     * Both routes finish this activity. The save route also starts MyWorkActivity with
     * IS_FROM_HOME false, and the back route turns off the exit animation.
     */
    private void BackScreen(){
        if (is_back){
            finish();
            overridePendingTransition(0, 0);
        }else {
            Intent intent = new Intent(AudioVolumeBoosterActivity.this, MyWorkActivity.class);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }
}
