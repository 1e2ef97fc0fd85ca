/*
 * Converts one audio file to WAV, AAC, M4A or MP3 by running an FFmpeg command on it, and shows
 * the file's details and a native ad while the user picks the target format. The input path, name,
 * duration and size first come from intent extras and are replaced when the user picks another
 * file. newFormat holds the chosen target. The save dialog builds the progress dialog and then
 * calls startProcess, whose FFmpeg callbacks update the progress ring and, on success, leave
 * through an interstitial ad or BackScreen. is_back decides whether BackScreen only finishes the
 * screen or opens MyWorkActivity, and AdMobConsent loads or hides ads on every resume.
 */
package com.dm.apps.multi.musiceditor.st;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;
import com.dm.apps.multi.musiceditor.st.player.SimplePlayerDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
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

public class AudioConvertActivity extends AppCompatActivity {

    /**
     * One option row per target format; the row matching the input's own extension is hidden so a
     * file cannot be converted to the format it already has.
     */
    LinearLayout lay_change_audio, lay_wav, lay_aac, lay_m4a, lay_mp3;
    ImageView img_back, img_save, img_play, img_wav, img_aac, img_m4a, img_mp3;
    /**
     * The order here must match the switch cases 0 to 3 and the wav, aac, m4a, mp3 rows used
     * below; reordering it would hide or select the wrong row.
     */
    String[] formatList = {"WAV", "AAC", "M4A", "MP3"};
    /**
     * Request code for the picker launched from lay_change_audio; onActivityResult acts only when
     * the result carries this code.
     */
    int PICK_AUDIO = 1;
    /**
     * newFormat is the lower-case extension added to the output file name, and FFmpeg picks the
     * output format from that extension.
     */
    String inputPath, outputPath, fileName, duration, size, newFormat;
    TextView txt_audio_path, txt_name, txt_duration, txt_size;
    @SuppressLint("SdCardPath")
    File destination;
    CircleProgressView circleView;
    Dialog ffmpegProcessDialog;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest, native_ad_request;
    UnifiedNativeAd unified_native_ad;
    RelativeLayout rel_native_ad;
    /**
     * True when the user leaves with back and false after a successful conversion; BackScreen
     * reads it to choose between finishing and opening MyWorkActivity.
     */
    boolean is_back;

    @SuppressLint("SdCardPath")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one thrown inside findId, is only printed, so the
        // screen can stay partly bound.
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_convert);

            // Created with any missing parent folders so that startProcess can write into it.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_convert));
            if (!destination.exists()) {
                destination.mkdirs();
            }
            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file details from the intent, binds the views, hides the input's own format,
     * preselects the first remaining format and wires every click listener.
     */
    public void findId() {

        inputPath = getIntent().getStringExtra("FILE_PATH");
        fileName = getIntent().getStringExtra("NAME");
        duration = getIntent().getStringExtra("DURATION");
        size = getIntent().getStringExtra("SIZE");

        txt_audio_path = findViewById(R.id.txt_audio_path);
        txt_name = findViewById(R.id.txt_name);
        txt_duration = findViewById(R.id.txt_duration);
        txt_size = findViewById(R.id.txt_size);

        txt_audio_path.setText(inputPath);
        txt_name.setText(fileName);
        txt_duration.setText(duration);
        txt_size.setText(size);

        // The text after the last dot, e.g. "/music/song.mp3" gives "mp3". A path with no dot
        // yields the whole path, which matches no format, so all four rows stay visible.
        String format = inputPath.substring(inputPath.lastIndexOf(".") + 1);

        lay_wav = findViewById(R.id.lay_wav);
        lay_aac = findViewById(R.id.lay_aac);
        lay_m4a = findViewById(R.id.lay_m4a);
        lay_mp3 = findViewById(R.id.lay_mp3);
        img_wav = findViewById(R.id.img_wav);
        img_aac = findViewById(R.id.img_aac);
        img_m4a = findViewById(R.id.img_m4a);
        img_mp3 = findViewById(R.id.img_mp3);

        // Case-insensitive, so "MP3" hides lay_mp3 just as "mp3" does.
        for (int j = 0; j < formatList.length; j++) {

            if (formatList[j].equalsIgnoreCase(format)) {

                switch (j) {
                    case 0:
                        lay_wav.setVisibility(View.GONE);
                        break;

                    case 1:
                        lay_aac.setVisibility(View.GONE);
                        break;

                    case 2:
                        lay_m4a.setVisibility(View.GONE);
                        break;

                    case 3:
                        lay_mp3.setVisibility(View.GONE);
                        break;
                }
            }
        }

        // Selects the first visible row in the order wav, aac, m4a, mp3 and stops. For example, a
        // .wav input hides lay_wav, the i == 0 test fails, and i == 1 selects aac.
        for (int i = 0; i < formatList.length; i++) {
            if (i == 0 && lay_wav.getVisibility() == View.VISIBLE) {

                lay_wav.setBackgroundResource(R.drawable.radio_selected_bg);
                img_wav.setVisibility(View.VISIBLE);
                newFormat = "wav";
                break;

            } else if (i == 1 && lay_aac.getVisibility() == View.VISIBLE) {

                lay_aac.setBackgroundResource(R.drawable.radio_selected_bg);
                img_aac.setVisibility(View.VISIBLE);
                newFormat = "aac";
                break;

            } else if (i == 2 && lay_m4a.getVisibility() == View.VISIBLE) {

                lay_m4a.setBackgroundResource(R.drawable.radio_selected_bg);
                img_m4a.setVisibility(View.VISIBLE);
                newFormat = "m4a";
                break;

            } else if (i == 3 && lay_mp3.getVisibility() == View.VISIBLE) {

                lay_mp3.setBackgroundResource(R.drawable.radio_selected_bg);
                img_mp3.setVisibility(View.VISIBLE);
                newFormat = "mp3";
                break;
            }
        }

        // Each row's listener sets newFormat and resets the other three backgrounds and tick
        // images, so exactly one row shows as selected.
        lay_wav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newFormat = "wav";
                lay_wav.setBackgroundResource(R.drawable.radio_selected_bg);
                lay_aac.setBackgroundResource(R.drawable.radio_bg);
                lay_m4a.setBackgroundResource(R.drawable.radio_bg);
                lay_mp3.setBackgroundResource(R.drawable.radio_bg);

                img_wav.setVisibility(View.VISIBLE);
                img_aac.setVisibility(View.GONE);
                img_m4a.setVisibility(View.GONE);
                img_mp3.setVisibility(View.GONE);
            }
        });

        lay_aac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newFormat = "aac";
                lay_wav.setBackgroundResource(R.drawable.radio_bg);
                lay_aac.setBackgroundResource(R.drawable.radio_selected_bg);
                lay_m4a.setBackgroundResource(R.drawable.radio_bg);
                lay_mp3.setBackgroundResource(R.drawable.radio_bg);

                img_wav.setVisibility(View.GONE);
                img_aac.setVisibility(View.VISIBLE);
                img_m4a.setVisibility(View.GONE);
                img_mp3.setVisibility(View.GONE);
            }
        });

        lay_m4a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newFormat = "m4a";
                lay_wav.setBackgroundResource(R.drawable.radio_bg);
                lay_aac.setBackgroundResource(R.drawable.radio_bg);
                lay_m4a.setBackgroundResource(R.drawable.radio_selected_bg);
                lay_mp3.setBackgroundResource(R.drawable.radio_bg);

                img_wav.setVisibility(View.GONE);
                img_aac.setVisibility(View.GONE);
                img_m4a.setVisibility(View.VISIBLE);
                img_mp3.setVisibility(View.GONE);
            }
        });

        lay_mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newFormat = "mp3";
                lay_wav.setBackgroundResource(R.drawable.radio_bg);
                lay_aac.setBackgroundResource(R.drawable.radio_bg);
                lay_m4a.setBackgroundResource(R.drawable.radio_bg);
                lay_mp3.setBackgroundResource(R.drawable.radio_selected_bg);

                img_wav.setVisibility(View.GONE);
                img_aac.setVisibility(View.GONE);
                img_m4a.setVisibility(View.GONE);
                img_mp3.setVisibility(View.VISIBLE);
            }
        });

        lay_change_audio = findViewById(R.id.lay_change_audio);
        lay_change_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // MaxNumber 1 limits the picker to one file, which is why onActivityResult reads
                // only index 0.
                Intent i = new Intent(AudioConvertActivity.this, PickAudioActivity.class);
                i.putExtra("IsNeedRecorder", true);
                i.putExtra("MaxNumber", 1);
                i.putExtra("isNeedFolderList", true);
                startActivityForResult(i, PICK_AUDIO);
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
                // The preview plays the current input file, not a converted one.
                SimplePlayerDialog dialog = SimplePlayerDialog.getInstance(AudioConvertActivity.this);
                dialog.setAudioPath(inputPath);
                dialog.setName(fileName);
                dialog.setDuration(duration);
                dialog.setSize(size);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // Cancel and dismiss both stop and release the player held in the static
                // SimplePlayerDialog.mp, but only while it is playing. It is set to null so later
                // checks see no player.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()) {
                            SimplePlayerDialog.mp.stop();
                            SimplePlayerDialog.mp.reset();
                            SimplePlayerDialog.mp.release();
                            SimplePlayerDialog.mp = null;
                        }
                    }
                });

                // Cancelling a Dialog also dismisses it, so this runs after onCancel too. The null
                // check stops the already-released player from being touched again.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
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
     * Replaces the current input with the picked file and repeats findId's hide-and-preselect
     * logic after making all four rows visible and unselected again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == PICK_AUDIO) {
            // The picker returns its selection under "ResultPickAudio". Only the first entry is
            // used because MaxNumber was 1.
            ArrayList<AudioFile> audioList = data.getParcelableArrayListExtra("ResultPickAudio");

            inputPath = audioList.get(0).getPath();
            fileName = audioList.get(0).getName();
            // Duration and size are turned into display strings by Util, the same form shown in
            // the text views and passed to the player dialog.
            duration = Util.getDurationString(audioList.get(0).getDuration());
            size = Util.getFileSize(audioList.get(0).getSize());

            String format = inputPath.substring(inputPath.lastIndexOf(".") + 1);

            txt_audio_path.setText(inputPath);
            txt_name.setText(fileName);
            txt_duration.setText(duration);
            txt_size.setText(size);

            // The reset is needed because the previous input may have hidden a different row;
            // without it that format would stay unavailable for the new file.
            lay_wav.setVisibility(View.VISIBLE);
            lay_aac.setVisibility(View.VISIBLE);
            lay_m4a.setVisibility(View.VISIBLE);
            lay_mp3.setVisibility(View.VISIBLE);
            lay_wav.setBackgroundResource(R.drawable.radio_bg);
            lay_aac.setBackgroundResource(R.drawable.radio_bg);
            lay_m4a.setBackgroundResource(R.drawable.radio_bg);
            lay_mp3.setBackgroundResource(R.drawable.radio_bg);
            img_wav.setVisibility(View.GONE);
            img_aac.setVisibility(View.GONE);
            img_m4a.setVisibility(View.GONE);
            img_mp3.setVisibility(View.GONE);

            for (int j = 0; j < formatList.length; j++) {

                if (formatList[j].equalsIgnoreCase(format)) {

                    switch (j) {
                        case 0:
                            lay_wav.setVisibility(View.GONE);
                            break;

                        case 1:
                            lay_aac.setVisibility(View.GONE);
                            break;

                        case 2:
                            lay_m4a.setVisibility(View.GONE);
                            break;

                        case 3:
                            lay_mp3.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            for (int i = 0; i < formatList.length; i++) {
                if (i == 0 && lay_wav.getVisibility() == View.VISIBLE) {

                    lay_wav.setBackgroundResource(R.drawable.radio_selected_bg);
                    img_wav.setVisibility(View.VISIBLE);
                    newFormat = "wav";
                    break;

                } else if (i == 1 && lay_aac.getVisibility() == View.VISIBLE) {

                    lay_aac.setBackgroundResource(R.drawable.radio_selected_bg);
                    img_aac.setVisibility(View.VISIBLE);
                    newFormat = "aac";
                    break;

                } else if (i == 2 && lay_m4a.getVisibility() == View.VISIBLE) {

                    lay_m4a.setBackgroundResource(R.drawable.radio_selected_bg);
                    img_m4a.setVisibility(View.VISIBLE);
                    newFormat = "m4a";
                    break;

                } else if (i == 3 && lay_mp3.getVisibility() == View.VISIBLE) {

                    lay_mp3.setBackgroundResource(R.drawable.radio_selected_bg);
                    img_mp3.setVisibility(View.VISIBLE);
                    newFormat = "mp3";
                    break;
                }
            }
        }
    }

    /**
     * Returns the duration metadata in milliseconds. onProgress calls it for every progress line,
     * opening a new retriever each time. A missing duration makes parseInt throw
     * NumberFormatException, which onProgress catches.
     */
    private int getAudioLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release is declared to throw IOException, so it has to be caught here.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    /**
     * Asks for the output name, prefilled with the current fileName; only bt_save starts the
     * conversion.
     */
    public void saveDialog() {

        final Dialog saveDialog = new Dialog(AudioConvertActivity.this, R.style.TransparentBackground);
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
                // Order matters: ffmpegProcessDialog must exist before startProcess because
                // onStart shows it, and fileName must be read from the field before startProcess
                // builds outputPath.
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
     * Builds the progress dialog without showing it; onStart shows it. It cannot be cancelled by
     * back or outside touches, so it stays up until onFinish dismisses it.
     */
    public void ffmpegProcessDialog() {

        ffmpegProcessDialog = new Dialog(AudioConvertActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        // Bound here so onProgress can update the ring of the dialog that is currently shown.
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void startProcess() {

        // Example: fileName "song" and newFormat "aac" give "<destination>/song.aac". An existing
        // file with that name is replaced because of -y.
        outputPath = destination.toString() + "/" + fileName + "." + newFormat;

        // -y overwrites without prompting, -vn drops any video stream such as embedded cover art,
        // and -map_metadata -1 strips the global metadata; the codec follows the output extension.
        String[] command = {"-y", "-i", inputPath, "-vn", "-map_metadata", "-1", outputPath};

        FFmpeg ffmpeg = FFmpeg.getInstance(this);

        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            // Per-run flag: set in onFailure and checked in onFinish so a failed run does not
            // navigate away.
            boolean is_failed;

            @Override
            public void onStart() {

                Log.e("FFMPEG :", "on start");
                ffmpegProcessDialog.show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the progress dialog is
                // dismissed in either case.
                Log.e("FFMPEG :", "on finish");

                ffmpegProcessDialog.dismiss();
                if (is_failed) {
                    return;
                }
                // False makes BackScreen open MyWorkActivity, where the new file is listed,
                // instead of only finishing.
                is_back = false;

                // With ads enabled, navigation waits for the interstitial to close, or happens at
                // once when no interstitial is loaded.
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
                    // FFmpeg progress lines contain "time=HH:MM:SS.xx bitrate=...". The value
                    // between the two markers is the elapsed output time.
                    int startIndex = message.indexOf("time=");
                    int endIndex = message.indexOf(" bitrate");

                    // Lines without both markers, such as header output, leave the progress ring
                    // unchanged.
                    if (startIndex != -1 && endIndex != -1) {

                        String processedTime = message.substring(startIndex + 5, endIndex);
                        if (processedTime != "") {
                            try {

                                // elapsed "time=" value as milliseconds since epoch, relative to total length
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                // Worked example: "00:01:30.00" parsed on 1970-01-01 UTC gives
                                // 90000 ms; with a 180000 ms file, 90000 * 100 / 180000 sets the
                                // ring to 50.
                                Date processedDate = dateFormat.parse("1970-01-01 " + processedTime);
                                long processedMillis = processedDate.getTime();
                                // The cast applies to processedMillis before the multiplication,
                                // and the integer division drops any fraction.
                                int progress = (int) processedMillis * 100 / getAudioLength(inputPath);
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
                // The user stays on this screen after a failure; is_failed keeps onFinish from
                // navigating.
                Log.e("FFMPEG :", "Failure : " + message);
                is_failed = true;
                Toast.makeText(AudioConvertActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad setup runs on every resume, which also reloads the native ad that onPause
        // destroys.
        AdMobConsent();
    }

    /**
     * Ads load only when REMOVE_ADS is off, the device is online and GOOGLE_PLAY_STORE_USERS_ONLY
     * is true. For EEA_USER this also needs ADS_CONSENT_SET, otherwise the consent process runs
     * instead. Every other branch hides the ad layout.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(AudioConvertActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(AudioConvertActivity.this, AudioConvertActivity.this);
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
     * Hides the whole ad container, including the native ad frame.
     */
    private void Hide_Ad_Layout() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Builds the interstitial request, shows the ad container, requests the native ad, then
     * creates and loads a new interstitial that replaces any earlier one.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // "npa" set to "1" is the AdMob extra for non-personalized ads; it is attached only
            // when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();

            admob_interstitial = new InterstitialAd(AudioConvertActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            // Closing the interstitial completes the pending navigation through BackScreen, using
            // whatever is_back holds at that moment.
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a native ad. When one arrives it is inflated into native_ad_unified, filled in, and
     * replaces everything in native_ad_layout. A failure is only logged, so the frame keeps its
     * current contents.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(AudioConvertActivity.this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                        PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });

        // Native video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }

        }).build();

        // Same non-personalized logic as the interstitial request, kept in native_ad_request.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Keeps the ad in unified_native_ad so onPause and onDestroy can destroy it, registers each
     * asset view with adView and fills the text and images.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        unified_native_ad = nativeAd;

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View icon = adView.findViewById(R.id.ad_app_icon);
        View headline = adView.findViewById(R.id.ad_headline);
        View body = adView.findViewById(R.id.ad_body);
        View stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);

        View ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(icon);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setStarRatingView(stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_call_to_action);

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        ((TextView) headline).setText(nativeAd.getHeadline());
        ((TextView) body).setText(nativeAd.getBody());
        ((Button) ad_call_to_action).setText(nativeAd.getCallToAction());

        // Optional assets: a null asset hides its view and a present one is filled in. The icon
        // uses GONE; the others use INVISIBLE, which keeps their space.
        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            ((ImageView) icon).setImageDrawable(nativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) stars).setRating(nativeAd.getStarRating().floatValue());
            stars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }

        // These lines override the visibility set above: body, stars and advertiser always end up
        // visible, while store and price are always GONE, whatever assets the ad has.
        body.setVisibility(View.VISIBLE);
        stars.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);

        // Called after every asset view is registered, which binds the ad to this view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last native ad received, if any.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad is destroyed on every pause; a new one is requested on the next resume.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed(){
        // The default back handling runs first, then is_back is set and the interstitial or
        // BackScreen follows.
        super.onBackPressed();

        is_back = true;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }

    }

    /**
     * Shows the interstitial only if it exists and has loaded; in that case BackScreen waits for
     * onAdClosed. Otherwise BackScreen runs immediately.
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
     * With is_back set, finishes with no transition animation. Otherwise opens MyWorkActivity with
     * IS_FROM_HOME set to false and finishes this screen.
     */
    private void BackScreen() {
        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(AudioConvertActivity.this, MyWorkActivity.class);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }
}
