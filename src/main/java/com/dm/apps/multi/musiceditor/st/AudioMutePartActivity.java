/*
 * Lets the user choose a time span of an audio file and writes a copy in which that span is
 * silenced with FFmpeg's volume filter, then leaves the screen, showing an interstitial ad first
 * when one is ready. onCreate creates the output folder and findId loads the file from the intent
 * extras, sets the range bar to a default 30%–70% span and wires the buttons; onActivityResult
 * repeats that setup for a newly picked file. Saving runs saveDialog, then ffmpegProcessDialog,
 * then startProcess, whose handler drives the progress circle and, when a run finishes without
 * failure, shows the interstitial or calls BackScreen. The is_back flag, set by onBackPressed and
 * cleared after a save, tells BackScreen whether to just finish or to open MyWorkActivity.
 * onResume checks FastSave flags to decide whether to load ads or hide the ad area.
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
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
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

public class AudioMutePartActivity extends AppCompatActivity {

    ImageView img_play;
    TextView txt_audio_path;
    TextView txt_name, txt_duration, txt_size;
    LinearLayout lay_change_audio;
    /**
     * Request code for the audio picker; onActivityResult acts only when the returned code matches
     * it.
     */
    int PICK_AUDIO = 1;
    TextView txt_left_value, txt_right_value;
    RangeSeekBar sb_range;
    /**
     * Length of the current input in milliseconds; it is the range bar's upper bound and the base
     * for the default span.
     */
    int audio_duration;
    /**
     * Start and end of the span to silence, in milliseconds as floats; the range listener keeps
     * them current and startProcess divides them by 1000.
     */
    float leftValue, rightValue;
    String inputPath, outputPath;
    String fileName, duration, size, ext;
    /**
     * Output folder; every saved file is written here under the name typed in the save dialog.
     */
    File destination;
    ImageView img_back, img_save;
    /**
     * Built by ffmpegProcessDialog before startProcess runs, shown by the FFmpeg handler's onStart
     * and dismissed in onFinish.
     */
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest, native_ad_request;
    /**
     * True when the user leaves with back and false after a successful save; BackScreen reads it
     * to choose between finishing and opening MyWorkActivity.
     */
    boolean is_back = false;
    RelativeLayout rel_native_ad;
    /**
     * Kept so that onPause and onDestroy can destroy the native ad that is showing.
     */
    UnifiedNativeAd unified_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_mute_part);
            // The path is external storage root, then the app name, then the mute-folder name,
            // both read from string resources; mkdirs also creates missing parent folders.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_mute));
            if (!destination.exists()) {
                destination.mkdirs();
            }
            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file details passed in the intent, fills the info labels, sets up the range bar
     * from the file's real duration and attaches every click handler.
     */
    public void findId() {
        inputPath = getIntent().getStringExtra("FILE_PATH");
        fileName = getIntent().getStringExtra("NAME");
        duration = getIntent().getStringExtra("DURATION");
        size = getIntent().getStringExtra("SIZE");
        // Takes the text after the last dot as the extension, for example "mp3" from
        // "/music/song.mp3"; startProcess appends it to the output name so the output keeps the
        // input's container type.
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

        // Duration comes from the file's metadata here, whereas onActivityResult uses the duration
        // reported by the picker.
        audio_duration = getAudioLength(inputPath);
        // The default span is the middle 40% of the file; for 200000 ms the left thumb starts at
        // 60000 and the right thumb at 140000.
        leftValue = audio_duration * (3.0f / 10);
        rightValue = audio_duration * (7.0f / 10);
        txt_left_value.setText(Util.getDurationString((long) leftValue));
        txt_right_value.setText(Util.getDurationString((long) rightValue));
        // The bar runs from 0 to the full length in milliseconds, so thumb values are the same
        // millisecond offsets that startProcess converts to seconds.
        sb_range.setRange(0, audio_duration);

        sb_range.setProgress(leftValue, rightValue);
        sb_range.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float l, float r, boolean b) {
                // Stores the raw float values, so the span sent to FFmpeg keeps fractions of a
                // millisecond while the labels show the values truncated to long.
                leftValue = l;
                rightValue = r;
                txt_left_value.setText(Util.getDurationString((long) l));
                txt_right_value.setText(Util.getDurationString((long) r));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean b) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean b) {

            }
        });

        lay_change_audio = findViewById(R.id.lay_change_audio);
        lay_change_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the picker for a single file; its result comes back through
                // onActivityResult under PICK_AUDIO.
                Intent intent = new Intent(AudioMutePartActivity.this, PickAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, PICK_AUDIO);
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
                // The dialog comes from a static getInstance and plays through the static
                // SimplePlayerDialog.mp field, which the listeners below clear.
                SimplePlayerDialog playerDialog = SimplePlayerDialog.getInstance(AudioMutePartActivity.this);
                playerDialog.setAudioPath(inputPath);
                playerDialog.setName(fileName);
                playerDialog.setDuration(duration);
                playerDialog.setSize(size);
                playerDialog.setCanceledOnTouchOutside(false);
                playerDialog.show();
                // Both cancel and dismiss stop, reset and release the shared player and set it to
                // null, acting only while it is still playing.
                playerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

                playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_AUDIO) {
                ArrayList<AudioFile> audioList = data.getParcelableArrayListExtra("ResultPickAudio");
                inputPath = audioList.get(0).getPath();
                fileName = audioList.get(0).getName();
                // Duration and size come as raw numbers from the AudioFile and are formatted here
                // with the same Util helpers used for the range labels.
                duration = Util.getDurationString(audioList.get(0).getDuration());
                size = Util.getFileSize(audioList.get(0).getSize());
                ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

                txt_audio_path.setText(inputPath);
                txt_name.setText(fileName);
                txt_duration.setText(duration);
                txt_size.setText(size);

                // The picker's duration is narrowed to int, matching the type getAudioLength
                // returns in findId.
                audio_duration = (int) audioList.get(0).getDuration();
                // The span resets to the same 30%–70% default as in findId, dropping any span
                // chosen for the previous file.
                leftValue = audio_duration * (3.0f / 10);
                rightValue = audio_duration * (7.0f / 10);
                txt_left_value.setText(Util.getDurationString((long) leftValue));
                txt_right_value.setText(Util.getDurationString((long) rightValue));
                sb_range.setRange(0, audio_duration);

                sb_range.setProgress(leftValue, rightValue);

            }
        }
    }

    /**
     * Reads the duration metadata, a millisecond count as a string, and parses it to int; the
     * retriever is released before parsing, and release is wrapped in a try because it is declared
     * to throw IOException.
     */
    private int getAudioLength(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        // time in ms
        String length = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(length);
    }

    /**
     * Shows a name prompt prefilled with the current file name; Cancel only closes it, and Save
     * starts the FFmpeg run.
     */
    public void saveDialog() {
        final Dialog saveDialog = new Dialog(AudioMutePartActivity.this, R.style.TransparentBackground);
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
                saveDialog.dismiss();
                // The progress dialog must exist before startProcess, because the FFmpeg handler
                // shows that dialog and updates its circleView.
                ffmpegProcessDialog();
                // The text is read after dismiss, which is still possible because the EditText
                // keeps its contents; the typed name becomes the output file name.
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
     * Only builds the dialog without showing it, and makes it impossible to cancel by touch or
     * back so it stays up until FFmpeg finishes.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(AudioMutePartActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void startProcess() {
        // For folder D, name "song" and extension "mp3" the output is D/song.mp3; the -y flag in
        // the command overwrites an existing file of that name.
        outputPath = destination.toString() + "/" + fileName + "." + ext;

        // Converts the span from milliseconds to seconds for FFmpeg's time variable t, for example
        // 60000 to 60.0 and 140000 to 140.0.
        float startSec = this.leftValue / 1000;
        float endSec = this.rightValue / 1000;

        // Removing specific part of Audio : ffmpeg -i input.mp3 -af "volume=enable='between(t,20,25)':volume=0" output.mp3

        String[] command = new String[]{"-y", "-i", inputPath, "-af", "volume=enable='between(t, " + startSec + ", " + endSec + ")':volume=0", "-vn", "-map_metadata", "-1", outputPath};
        // The command sets the volume to 0 only while t lies between the two seconds, for example
        // "between(t, 60.0, 140.0)"; -vn drops any video stream, -map_metadata -1 drops the
        // input's metadata, and -y allows overwriting.
        FFmpeg.getInstance(AudioMutePartActivity.this).execute(command, new ExecuteBinaryResponseHandler() {
            // Set by onFailure and read by onFinish, so a failed run only closes the progress
            // dialog and stays on this screen.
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
                // A successful save clears is_back, so BackScreen will open MyWorkActivity instead
                // of just finishing.
                is_back = false;
                // With REMOVE_ADS set the screen leaves at once; otherwise it tries the
                // interstitial, whose close handler then calls BackScreen.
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
                // Each FFmpeg output line is logged, and lines that carry a time= field update the
                // progress circle.
                Log.e("FFMPEG :", message);
                try {
                    // A line such as "size= 512kB time=00:01:00.00 bitrate= 65.5kbits/s" gives
                    // "00:01:00.00" between "time=" and " bitrate"; lines missing either marker
                    // are skipped.
                    int start = message.indexOf("time=");
                    int end = message.indexOf(" bitrate");
                    if (start != -1 && end != -1) {
                        String time = message.substring(start + 5, end);
                        if (!time.isEmpty()) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                // The time is parsed as a UTC moment on 1970-01-01, so getTime
                                // returns the elapsed milliseconds directly: "00:01:00.00" gives
                                // 60000.
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = sdf.parse("1970-01-01 " + time);
                                int cTimeInMillis = (int) date.getTime();
                                // The percentage is elapsed milliseconds times 100 over the file
                                // length, which getAudioLength reads again for each progress line;
                                // 60000 of 200000 gives 30.
                                int percentage = (cTimeInMillis * 100) / getAudioLength(inputPath);
                                circleView.setProgress(percentage);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Shows a save-failed toast and sets is_failed, so onFinish skips navigation.
            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                is_failed = true;
                Toast.makeText(AudioMutePartActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // The ad decision runs on every resume, so ads load again after onPause destroys the
        // native ad.
        super.onResume();
        AdMobConsent();
    }

    /**
     * Hides the ad area when REMOVE_ADS is set or the device is offline. An EEA user whose consent
     * is not yet recorded goes to DoConsentProcess. Everyone else sees ads only when
     * GOOGLE_PLAY_STORE_USERS_ONLY is true.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(AudioMutePartActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(AudioMutePartActivity.this, AudioMutePartActivity.this);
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
     * Looks the ad container up each time rather than relying on a field set earlier, because this
     * can run before LoadAd.
     */
    private void Hide_Ad_Layout() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Builds the ad request, adding the "npa"="1" extra for non-personalized ads when
     * SHOW_NON_PERSONALIZE_ADS is set, then shows the ad area, starts the native ad load and loads
     * a new interstitial.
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

            admob_interstitial = new InterstitialAd(AudioMutePartActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                // Closing the interstitial continues to BackScreen, so navigation held back by
                // ShowInterstitialAd carries on after the ad.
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

    /**
     * Requests one unified native ad; when it arrives, the ad is inflated into its layout and
     * replaces whatever native_ad_layout held before.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(AudioMutePartActivity.this, eu_consent_Helper.ad_mob_native_ad_id);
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

        // This allows you to configure the ads and the ad loader
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed native load is only logged, so the ad area stays visible but empty.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // Builds the same non-personalized or default request as LoadAd, kept in a separate field
        // for the native load.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Stores the ad for later destruction, registers each asset view with the ad view, and fills
     * the views from the ad's assets.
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

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Core assets
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon removes the icon view from the layout, while the other optional assets
        // below only turn invisible and keep their space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // These later lines override the null checks above: body, stars and advertiser always end
        // up visible, and store and price always end up gone.
        adView.getBodyView().setVisibility(View.VISIBLE);
        adView.getStarRatingView().setVisibility(View.VISIBLE);
        adView.getAdvertiserView().setVisibility(View.VISIBLE);

        adView.getStoreView().setVisibility(View.GONE);
        adView.getPriceView().setVisibility(View.GONE);

        // Called after every asset view is registered and filled, so the ad is attached to a view
        // that already shows its content.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        // Destroys the stored native ad, if one loaded, when the activity is destroyed.
        super.onDestroy();
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        // The native ad is destroyed on every pause; the next onResume runs AdMobConsent and may
        // load a new one.
        super.onPause();
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets is_back so that BackScreen, reached directly or after the interstitial closes,
        // finishes instead of opening MyWorkActivity.
        super.onBackPressed();
        is_back = true;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Shows the interstitial only if one was created and has finished loading; in every other case
     * it goes straight to BackScreen, and when the ad is shown, BackScreen runs from its close
     * listener.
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
     * When is_back is true it finishes with no transition animation; otherwise it opens
     * MyWorkActivity with IS_FROM_HOME false and then finishes this screen.
     */
    private void BackScreen() {
        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent i = new Intent(AudioMutePartActivity.this, MyWorkActivity.class);
            i.putExtra("IS_FROM_HOME", false);
            startActivity(i);
            finish();
        }
    }
}
