/*
 * Trims a stretch out of an audio file and saves it as a new file in an app folder on external
 * storage, with AdMob banner-style native and interstitial ads around it. The input path, name,
 * duration and size arrive as intent extras or from the picker screen, and a range seek bar sets
 * the start and end in milliseconds, by default 30% to 70% of the length. The save dialog sets the
 * output name, then FFmpeg stream-copies the range while a progress dialog shows its percentage.
 * When a save or back press ends, the is_back flag picks the next screen, either right away or
 * after an interstitial is closed. Each resume re-checks stored preference flags to decide whether
 * ads load or the ad layout is hidden.
 */
package com.dm.apps.multi.musiceditor.st;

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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.white.progressview.CircleProgressView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class AudioCutterActivity extends AppCompatActivity {

    /**
     * Extension of the current input, the text after the last dot of inputPath, reused as the
     * output extension so the copied stream keeps its container; a path with no dot gives the
     * whole path, since lastIndexOf returns -1 and -1 + 1 is 0.
     */
    String ext;
    /**
     * Length of the current input in milliseconds, used as the upper bound of the seek bar and as
     * the base for the default range.
     */
    int audio_duration;

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    int PICK_AUDIO = 1;

    TextView txt_audio_path, txt_name, txt_duration, txt_size, txt_left_value, txt_right_value;
    ImageView img_save, img_play, img_back;
    LinearLayout lay_change_audio;

    /**
     * fileName is both the shown name and, after the save dialog edits it, the base name of the
     * output file.
     */
    String inputPath, fileName, duration, size, outputPath;
    RangeSeekBar sb_range;
    /**
     * Selected range ends in milliseconds, kept in step with the seek bar by its listener and read
     * by startProcess.
     */
    float leftValue, rightValue;

    /**
     * Output folder, created in onCreate if missing; startProcess builds every output path inside
     * it.
     */
    File destination;
    /**
     * Built by ffmpegProcessDialog, then shown and dismissed from the FFmpeg callbacks.
     */
    Dialog ffmpegProcessDialog;

    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;

    /**
     * Last native ad placed on screen, kept so onPause and onDestroy can destroy it.
     */
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;

    RelativeLayout rel_native_ad;
    CircleProgressView circleView;

    /**
     * Chooses where BackScreen goes: true after a back press, false after a successful save.
     */
    boolean is_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup including all view lookups runs inside this try, so an exception is only printed
        // and the screen may be left partly wired.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_cutter);

            // Path is external storage root, then the app name, then the trimmer folder name;
            // mkdirs also creates missing parents and its result is not checked.
            destination = new File(Environment.getExternalStorageDirectory() + "/" +
                    getResources().getString(R.string.app_name) + "/" +
                    getResources().getString(R.string.folder_audio_trimmer));
            if (!destination.exists()) {
                destination.mkdirs();
            }

            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the intent extras, fills the info labels, sets the default range and attaches every
     * click and range listener; it needs setContentView to have run so the views exist.
     */
    public void findId() {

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

        sb_range = findViewById(R.id.sb_range);
        txt_left_value = findViewById(R.id.txt_left_value);
        txt_right_value = findViewById(R.id.txt_right_value);

        //get audio duration
        audio_duration = getAudioLength(inputPath);

        // Default selection covers the middle 40% of the audio: a 200000 ms file gives leftValue
        // 60000 and rightValue 140000.
        leftValue = audio_duration * 0.30f;
        rightValue = audio_duration * 0.70f;

        txt_left_value.setText(Util.getDurationString((long) leftValue));
        txt_right_value.setText(Util.getDurationString((long) rightValue));

        // The range is set before the progress so both handle values fall inside the new bounds.
        sb_range.setRange(0, audio_duration);
        sb_range.setProgress(leftValue, rightValue);

        // Because the range is 0 to audio_duration, min and max arrive in milliseconds; both
        // fields and labels are updated on every change, whether or not it came from the user.
        sb_range.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                leftValue = min;
                rightValue = max;
                txt_left_value.setText(Util.getDurationString((long) leftValue));
                txt_right_value.setText(Util.getDurationString((long) rightValue));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });


        lay_change_audio = findViewById(R.id.lay_change_audio);
        lay_change_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with extras for at most one file, the recorder and the folder
                // list; the reply comes back under PICK_AUDIO.
                Intent intent_pick_audio = new Intent(AudioCutterActivity.this, PickAudioActivity.class);
                intent_pick_audio.putExtra("IsNeedRecorder", true);
                intent_pick_audio.putExtra("MaxNumber", 1);
                intent_pick_audio.putExtra("isNeedFolderList", true);
                startActivityForResult(intent_pick_audio, PICK_AUDIO);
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
            public void onClick(View view) {
                saveDialog();
            }
        });


        img_play = findViewById(R.id.img_play);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the whole current input, not just the selected range, using the stored
                // path, name, duration and size.
                SimplePlayerDialog mPlayerDialog = SimplePlayerDialog.getInstance(AudioCutterActivity.this);
                mPlayerDialog.setAudioPath(inputPath);
                mPlayerDialog.setName(fileName);
                mPlayerDialog.setDuration(duration);
                mPlayerDialog.setSize(size);
                mPlayerDialog.setCanceledOnTouchOutside(false);
                mPlayerDialog.show();

                // The cancel and dismiss listeners both stop and release the static player shared
                // with SimplePlayerDialog, but only when it is playing at that moment.
                mPlayerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (SimplePlayerDialog.mp != null) {
                            if (SimplePlayerDialog.mp.isPlaying()) {
                                SimplePlayerDialog.mp.stop();
                                SimplePlayerDialog.mp.reset();
                                SimplePlayerDialog.mp.release();
                                SimplePlayerDialog.mp = null;
                            }
                        }
                    }
                });

                mPlayerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (SimplePlayerDialog.mp != null) {
                            if (SimplePlayerDialog.mp.isPlaying()) {
                                SimplePlayerDialog.mp.stop();
                                SimplePlayerDialog.mp.reset();
                                SimplePlayerDialog.mp.release();
                                SimplePlayerDialog.mp = null;
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Replaces the input with the first picked file and repeats findId's setup, but takes the
     * duration from the AudioFile record instead of reading the file's metadata; data and a
     * non-empty list are needed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == PICK_AUDIO) {
            ArrayList<AudioFile> audioFiles = data.getParcelableArrayListExtra("ResultPickAudio");
            inputPath = audioFiles.get(0).getPath();
            fileName = audioFiles.get(0).getName();
            duration = Util.getDurationString(audioFiles.get(0).getDuration());
            size = Util.getFileSize(audioFiles.get(0).getSize());
            ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

            txt_audio_path.setText(inputPath);
            txt_name.setText(fileName);
            txt_duration.setText(duration);
            txt_size.setText(size);


            //get audio duration
            audio_duration = (int) audioFiles.get(0).getDuration();

            // Duration was cast from long to int above; the same 30%/70% default applies, so a
            // 90000 ms file gives 27000 to 63000.
            leftValue = audio_duration * 0.30f;
            rightValue = audio_duration * 0.70f;

            txt_left_value.setText(Util.getDurationString((long) leftValue));
            txt_right_value.setText(Util.getDurationString((long) rightValue));

            sb_range.setRange(0, audio_duration);
            sb_range.setProgress(leftValue, rightValue);
        }
    }

    /**
     * Reads METADATA_KEY_DURATION, a millisecond count as text, and parses it; if the source has
     * no duration, parseInt receives null and throws NumberFormatException, and an unreadable path
     * makes setDataSource throw.
     */
    private int getAudioLength(String audioPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(audioPath);
        String length = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The catch is there for the checked IOException that release declares; the parsed
            // length is returned either way.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(length);
    }

    /**
     * Shows a name dialog filled with the current name; Save closes it, builds the progress
     * dialog, reads the typed name and starts FFmpeg, while Cancel only closes it.
     */
    public void saveDialog() {

        Dialog saveDialog = new Dialog(AudioCutterActivity.this, R.style.TransparentBackground);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.dialog_save);
        saveDialog.show();

        EditText editName = saveDialog.findViewById(R.id.editName);
        Button bt_save = saveDialog.findViewById(R.id.bt_save);
        Button bt_cancel = saveDialog.findViewById(R.id.bt_cancel);

        editName.setText(fileName);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                // The progress dialog must exist before startProcess, since the FFmpeg callbacks
                // show it and onProgress writes to circleView.
                ffmpegProcessDialog();

                // The typed text is used as-is as the output base name; an existing file with the
                // same name and extension is overwritten because the command passes -y.
                fileName = editName.getText().toString();
                startProcess();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
    }

    /**
     * Builds the progress dialog without showing it; it can be neither cancelled nor closed by
     * touch, so it stays up until onFinish dismisses it.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(AudioCutterActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }


    private void startProcess() {

        // For example, a name "song" with ext "mp3" gives destination/song.mp3.
        outputPath = destination.toString() + "/" + fileName + "." + ext;

        // Milliseconds become seconds: leftValue 60000 and rightValue 140000 give startSec 60.0,
        // endSec 140.0 and totalSec 80.0.
        float startSec = this.leftValue / 1000;
        float endSec = this.rightValue / 1000;

        float totalSec =  (endSec - startSec);

        // -ss before -i seeks in the input, -to takes totalSec, -vn drops any video stream such as
        // cover art, -map_metadata -1 removes tags, and -c copy writes packets without
        // re-encoding.
        String[] cmd = new String[]{"-y", "-ss", String.valueOf(startSec), "-i", inputPath, "-to", String.valueOf(totalSec), "-vn",
                "-map_metadata", "-1", "-c", "copy", outputPath};

        FFmpeg ffmpeg = FFmpeg.getInstance(AudioCutterActivity.this);

        // execute runs the command in the background and reports through this handler's callbacks.
        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            // Set by onFailure and read by onFinish, so a failed run neither shows an ad nor
            // leaves the screen.
            boolean is_failed;

            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
                ffmpegProcessDialog.show();
            }

            // The dialog is always dismissed; only a run without failure clears is_back and
            // continues to the interstitial, or straight to BackScreen when ads are removed.
            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                ffmpegProcessDialog.dismiss();
                if (is_failed) {
                    return;
                }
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

            // Picks the text between "time=" and " bitrate" from each FFmpeg progress line, reads
            // it as a UTC time on 1970-01-01 to get milliseconds and converts that to a percentage
            // for the circle.
            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);

                try {
                    int start = message.indexOf("time=");
                    int end = message.indexOf(" bitrate");
                    if (start != -1 && end != -1) {
                        String time = message.substring(start + 5, end);
                        // This compares references, not text, so a substring is not filtered out
                        // by it; an empty time makes parse throw ParseException, which is caught
                        // below.
                        if (time != "") {

                            try {
                                DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // Example: "00:00:30.000" becomes 30000 ms, since midnight of
                                // 1970-01-01 UTC is epoch zero.
                                long milliseconds = f.parse("1970-01-01 " + time).getTime();

                                int elapsedMillis = (int) milliseconds;
                                int totalTime = getAudioLength(inputPath);
                                // The percentage is taken against the whole file length, read
                                // again from the file on every line, not against the cut length:
                                // 30000 * 100 / 200000 gives 15.
                                int totalPercentage = (elapsedMillis * 100) / totalTime;

                                circleView.setProgress(totalPercentage);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // Flags the run as failed and shows a short failure toast; onFinish then only closes
            // the dialog.
            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                is_failed = true;
                Toast.makeText(AudioCutterActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    //ADMOB ADS CODE
    @Override
    protected void onResume() {
        // The ad check runs again on every resume, so coming back to this screen can load a fresh
        // set of ads.
        super.onResume();
        AdMobConsent();
    }

    /**
     * Ads load only when REMOVE_ADS is off, the device is online and GOOGLE_PLAY_STORE_USERS_ONLY
     * is on, and for EEA users only once ADS_CONSENT_SET is on; an EEA user without it goes
     * through DoConsentProcess, and every other path hides the ad layout.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(AudioCutterActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(AudioCutterActivity.this, AudioCutterActivity.this);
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
     * Looks up the ad container each time and sets it to GONE, so it takes no space in the layout.
     */
    private void Hide_Ad_Layout() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Builds the interstitial request, adding an "npa" = "1" extras bundle when
     * SHOW_NON_PERSONALIZE_ADS is on, shows the ad container, starts the native ad load, then
     * creates and loads the interstitial; any exception is only printed.
     */
    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();

            admob_interstitial = new InterstitialAd(AudioCutterActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {
                // Closing the interstitial is what triggers BackScreen, so after a save or back
                // press the next step waits for this callback.
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdLoaded() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one unified native ad; on load, a fresh native_ad_unified view is inflated, filled
     * and put in place of whatever native_ad_layout held before.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(AudioCutterActivity.this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });

        // Video assets in the native ad start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adloader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorcode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();
        // Uses the same non-personalised rule as the interstitial request, with its own extras
        // bundle.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adloader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the ad view, fills headline, body and button text, and hides
     * assets the ad lacks; the final visibility lines then decide what is actually shown.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        unified_native_ad = nativeAd;

        VideoController videoController = nativeAd.getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View nativeAdAppIconView = adView.findViewById(R.id.ad_app_icon);
        View nativeAdHeadlineView = adView.findViewById(R.id.ad_headline);
        View nativeAdBodyView = adView.findViewById(R.id.ad_body);
        View nativeAdRatingView = adView.findViewById(R.id.ad_stars);
        View nativeAdPriceView = adView.findViewById(R.id.ad_price);
        View nativeAdStoreView = adView.findViewById(R.id.ad_store);
        View nativeAdAdvertiserView = adView.findViewById(R.id.ad_advertiser);
        View nativeAdCallToActionView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(nativeAdAppIconView);
        adView.setHeadlineView(nativeAdHeadlineView);
        adView.setBodyView(nativeAdBodyView);
        adView.setStarRatingView(nativeAdRatingView);
        adView.setPriceView(nativeAdPriceView);
        adView.setStoreView(nativeAdStoreView);
        adView.setAdvertiserView(nativeAdAdvertiserView);
        adView.setCallToActionView(nativeAdCallToActionView);
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        TextView nativeAdTextView = (TextView) nativeAdHeadlineView;
        nativeAdTextView.setText(nativeAd.getHeadline());
        TextView nativeBodyTextView = (TextView) nativeAdBodyView;
        nativeBodyTextView.setText(nativeAd.getBody());
        Button nativeCallToActionTextView = (Button) nativeAdCallToActionView;
        nativeCallToActionTextView.setText(nativeAd.getCallToAction());
        NativeAd.Image nativeAdIcon = nativeAd.getIcon();

        // Icon, price, store, rating and advertiser are each checked for null before their view is
        // cast and filled.
        if (nativeAdIcon == null) {
            nativeAdAppIconView.setVisibility(View.GONE);
        } else {
            ImageView nativeAdIconView = (ImageView) nativeAdAppIconView;
            nativeAdIconView.setImageDrawable(nativeAdIcon.getDrawable());
            nativeAdAppIconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            nativeAdPriceView.setVisibility(View.INVISIBLE);
        } else {
            nativeAdPriceView.setVisibility(View.VISIBLE);
            TextView nativeAdPriceTextView = (TextView) nativeAdPriceView;
            nativeAdPriceTextView.setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            nativeAdStoreView.setVisibility(View.INVISIBLE);
        } else {
            nativeAdStoreView.setVisibility(View.VISIBLE);
            TextView nativeAdStoreTextView = (TextView) nativeAdStoreView;
            nativeAdStoreTextView.setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            nativeAdRatingView.setVisibility(View.INVISIBLE);
        } else {
            RatingBar nativeAdRatingBar = (RatingBar) nativeAdRatingView;
            nativeAdRatingBar.setRating(nativeAd.getStarRating().floatValue());
            nativeAdRatingView.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            nativeAdAdvertiserView.setVisibility(View.INVISIBLE);
        } else {
            TextView nativeAdAdvertiserTextView = (TextView) nativeAdAdvertiserView;
            nativeAdAdvertiserTextView.setText(nativeAd.getAdvertiser());
            nativeAdAdvertiserView.setVisibility(View.VISIBLE);
        }
        // These lines run last and win over the branches above: body, rating and advertiser are
        // forced visible even when empty, and store and price are always GONE.
        nativeBodyTextView.setVisibility(View.VISIBLE);
        nativeAdRatingView.setVisibility(View.VISIBLE);
        nativeAdAdvertiserView.setVisibility(View.VISIBLE);
        nativeAdStoreView.setVisibility(View.GONE);
        nativeAdPriceView.setVisibility(View.GONE);
        // setNativeAd comes after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an ad that was actually placed is destroyed; if none loaded, the field stays null.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Destroys the current native ad on every pause; onResume then goes through AdMobConsent
        // again and may load a new one.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then is_back is set so that BackScreen, now or
        // after the interstitial closes, finishes without opening another screen.
        super.onBackPressed();
        is_back = true;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Navigation always happens: at once when there is no interstitial or it has not loaded,
     * otherwise from onAdClosed after the user closes it.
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
     * With is_back true it only finishes, with no transition animation; otherwise it opens
     * MyWorkActivity with IS_FROM_HOME set to false and then finishes this screen.
     */
    private void BackScreen() {

        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent intent_my_work = new Intent(AudioCutterActivity.this, MyWorkActivity.class);
            intent_my_work.putExtra("IS_FROM_HOME", false);
            startActivity(intent_my_work);
            finish();
        }
    }
}
