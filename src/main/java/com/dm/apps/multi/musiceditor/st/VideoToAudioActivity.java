/*
 * Pulls the audio track out of a chosen video with FFmpeg and saves it as an mp3, wav, aac or m4a
 * file, with ad screens around the work. The video's path, name, duration and size come from the
 * launching intent, or later from PickVideoActivity through onActivityResult, and four format rows
 * set newFormat. Saving runs saveDialog, then ffmpegProcessDialog, then startProcess, and that
 * order matters because the FFmpeg callbacks use the dialog and circleView. When the job ends, or
 * the user backs out, an interstitial or BackScreen runs, and the shared is_back flag decides
 * where BackScreen goes. Every onResume checks stored FastSave flags to load ads or hide the ad
 * area.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.VideoFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;
import com.dm.apps.multi.musiceditor.st.player.SimplePlayerDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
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

/**
 * Screen state lives in fields that later callbacks read: inputPath, fileName, duration and size
 * describe the current video, and newFormat and destination decide where and how the output is
 * written.
 */
public class VideoToAudioActivity extends AppCompatActivity {
    /**
     * Request code for the picker launch, checked again in onActivityResult so only that result
     * replaces the current video.
     */
    int PICK_VIDEO = 1;
    ImageView img_back, img_save, img_play, img_mp3, img_aac, img_wav, img_m4a;
    TextView txt_audio_path, txt_name, txt_size, txt_duration;
    LinearLayout lay_wav, lay_aac, lay_mp3, lay_m4a;
    LinearLayout lay_change_video;
    /**
     * Holds the extension of the chosen output format. It is used as the file suffix, and FFmpeg
     * picks the audio format from that suffix.
     */
    String newFormat;
    String fileName, duration, size, inputPath;
    /**
     * Output folder: a folder named after the folder_video_to_audio string, inside a folder named
     * after the app, at the root of external storage.
     */
    File destination;
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_to_audio);
            // The folder is created before any view is bound, so startProcess can assume it
            // exists. Any exception here, including one from findId, is only printed and the
            // activity stays open.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_video_to_audio));
            if (!destination.exists()) {
                destination.mkdirs();
            }
            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void findId() {
        // The four extras are shown as given. Duration and size arrive already formatted as text,
        // so nothing is computed from them here.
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

        // mp3 is the default until a format row is tapped. The layout is assumed to show the mp3
        // row as selected at first, because nothing here sets that highlight.
        newFormat = "mp3";

        lay_wav = findViewById(R.id.lay_wav);
        lay_aac = findViewById(R.id.lay_aac);
        lay_m4a = findViewById(R.id.lay_m4a);
        lay_mp3 = findViewById(R.id.lay_mp3);

        img_wav = findViewById(R.id.img_wav);
        img_aac = findViewById(R.id.img_aac);
        img_m4a = findViewById(R.id.img_m4a);
        img_mp3 = findViewById(R.id.img_mp3);

        // Each of the four row listeners works the same way: it stores its extension, gives only
        // its own row the selected background, and shows only its own check image. Adding a format
        // means updating all four listeners plus the new one.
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

        lay_change_video = findViewById(R.id.lay_change_video);
        lay_change_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is asked for at most one video, with no recorder and with a folder
                // list. Its answer arrives in onActivityResult under PICK_VIDEO.
                Intent i = new Intent(VideoToAudioActivity.this, PickVideoActivity.class);
                i.putExtra("IsNeedRecorder", false);
                i.putExtra("MaxNumber", 1);
                i.putExtra("isNeedFolderList", true);
                startActivityForResult(i, PICK_VIDEO);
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
                // Previews the current input file in the shared player dialog. The input is the
                // video itself, not a converted file.
                SimplePlayerDialog dialog = SimplePlayerDialog.getInstance(VideoToAudioActivity.this);
                dialog.setAudioPath(inputPath);
                dialog.setName(fileName);
                dialog.setDuration(duration);
                dialog.setSize(size);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // SimplePlayerDialog.mp is a static player shared with the dialog. It is stopped,
                // released and cleared only if it is still playing, so a paused player stays as it
                // is after the dialog closes.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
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

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled, or that carry any other request code, leave the current
        // video and labels unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_VIDEO) {
                // Only the first picked VideoFile is used, which matches MaxNumber 1. Its raw
                // duration and size pass through Util to get the same text form the intent extras
                // had.
                ArrayList<VideoFile> selectList = data.getParcelableArrayListExtra("ResultPickVideo");
                inputPath = selectList.get(0).getPath();
                fileName = selectList.get(0).getName();
                duration = Util.getDurationString(selectList.get(0).getDuration());
                size = Util.getFileSize(selectList.get(0).getSize());
                txt_audio_path.setText(inputPath);
                txt_name.setText(fileName);
                txt_duration.setText(duration);
                txt_size.setText(size);
            }
        }
    }

    /**
     * Returns the media duration in milliseconds as stored in the file's metadata. onProgress
     * calls it again for every progress line.
     */
    private int getAudioLength(String file_path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file_path);
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the metadata has no duration, durationStr is null and parseInt throws
        // NumberFormatException. The catch in onProgress handles that case.
        return Integer.parseInt(durationStr);
    }

    /**
     * Asks for the output name, with the current file name filled in. Cancel only closes the
     * dialog. Save starts the conversion.
     */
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
            public void onClick(View v) {
                // The progress dialog has to be built before startProcess, because the FFmpeg
                // handler shows it in onStart and writes to circleView in onProgress. fileName is
                // replaced before startProcess so the typed name becomes the output name.
                saveDialog.dismiss();
                ffmpegProcessDialog();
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
     * Builds the progress dialog without showing it. It cannot be cancelled by a touch or the back
     * key, so it stays up until onFinish dismisses it.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        // circleView is kept as a field so onProgress can update the ring while FFmpeg runs.
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    String outputPath;

    private void startProcess() {

        // For example, the name song with newFormat wav gives destination/song.wav. The typed name
        // is used exactly as entered.
        outputPath = destination.toString() + "/" + fileName + "." + newFormat;
        
        // -y overwrites an existing file with the same name without asking, and -vn drops the
        // video stream, so only audio is written, re-encoded to the format implied by the
        // extension.
        String[] cmd = new String[]{"-y", "-i", inputPath, "-vn", outputPath};
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            // Set only by onFailure, so onFinish can tell a failed run from a successful one. A
            // new handler is created for each run, so the flag starts false every time.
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
                // A failed run only hides the dialog. The toast from onFailure is the only
                // feedback, and the user stays on this screen.
                if (is_failed) {
                    return;
                }
                // is_back false makes BackScreen open MyWorkActivity instead of just closing. This
                // holds whether it runs now or later from the interstitial's onAdClosed.
                is_back = false;
                // Unless ads were removed, the interstitial is tried first. ShowInterstitialAd
                // falls back to BackScreen when no ad is ready.
                if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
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
            public void onProgress(String result) {
                Log.e("FFMPEG :", result);
                try {
                    // Read the "time=" value from ffmpeg's output and turn it into a percentage of the input length
                    int start = result.indexOf("time=");
                    int end = result.indexOf(" bitrate");
                    if (start != -1 && end != -1) {
                        // The slice is the text between "time=" and " bitrate", for example
                        // 00:00:30.00 from a line like time=00:00:30.00 bitrate=128.0kbits/s.
                        String time = result.substring(start + 5, end);

                        if (time != "") {
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // The time is parsed as a moment on the first day of the epoch in
                                // UTC, so getTime gives elapsed milliseconds. For example,
                                // 00:00:30.00 gives 30000.
                                Date elapsed = simpleDateFormat.parse("1970-01-01 " + time);
                                // Elapsed time over total length, as a percentage. For example,
                                // 30000 ms into a 120000 ms video gives 30000 * 100 / 120000 = 25.
                                int percent = (int) elapsed.getTime() * 100 / getAudioLength(inputPath);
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
                // Marks the run as failed before onFinish is called, which then skips the ad and
                // the navigation.
                is_failed = true;
                Toast.makeText(VideoToAudioActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad decision is made again on every resume, so changed consent or purchase flags take
        // effect when the user returns to the screen.
        AdMobConsent();
    }

    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest, native_ad_request;

    /**
     * Ads load only when REMOVE_ADS is false, the device is online, and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. For users flagged EEA_USER, ADS_CONSENT_SET must also
     * be true; if it is not, the consent flow in eu_consent_Class runs instead. Every other case
     * hides the ad area.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false) == true) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false) == true) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false) == true) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, this);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false) == true) {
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

    RelativeLayout rel_native_ad;

    /**
     * Looks up the ad container each time it is called, so this works even if LoadAd never ran.
     */
    private void Hide_Ad_Layout() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * One request is built here and shared by the interstitial. The extras bundle, with npa set to
     * 1, is attached only when SHOW_NON_PERSONALIZE_ADS is true. The native ad builds its own
     * request with the same rule.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false) == true) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Only onAdClosed does anything. Closing the interstitial continues to BackScreen,
            // which is how navigation resumes after ShowInterstitialAd shows an ad.
            admob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {

                }

                public void onAdFailedToLoad(int loadAdError) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // is_back is read here, when the ad closes, so the destination depends on
                    // whether a back press or a finished conversion showed the ad.
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    UnifiedNativeAd unified_native_ad;

    /**
     * Loads one native ad into native_ad_layout. When it arrives, a new ad view is inflated,
     * filled in by PopulateUnifiedNativeAdView, and replaces any ad already shown. A failed load
     * is only logged.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }

        });

        // Video ads in the native slot are set to start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false) == true) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Binds each asset view to the ad view and fills it in. The ad is also kept in
     * unified_native_ad so onPause and onDestroy can destroy it.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        unified_native_ad = nativeAd;

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View iconView = adView.findViewById(R.id.ad_app_icon);
        View unifiedHeadlineView = adView.findViewById(R.id.ad_headline);
        View unifiedBodyView = adView.findViewById(R.id.ad_body);
        View unifiedStarRatingView = adView.findViewById(R.id.ad_stars);
        View unifiedPriceView = adView.findViewById(R.id.ad_price);
        View unifiedStoreView = adView.findViewById(R.id.ad_store);
        View unifiedAdvertiserView = adView.findViewById(R.id.ad_advertiser);
        View unifiedCallToActionView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(iconView);
        adView.setHeadlineView(unifiedHeadlineView);
        adView.setBodyView(unifiedBodyView);
        adView.setStarRatingView(unifiedStarRatingView);
        adView.setPriceView(unifiedPriceView);
        adView.setStoreView(unifiedStoreView);
        adView.setAdvertiserView(unifiedAdvertiserView);
        adView.setCallToActionView(unifiedCallToActionView);

        MediaView adMediaView = adView.findViewById(R.id.ad_media);

        adView.setMediaView(adMediaView);

        ((TextView) unifiedHeadlineView).setText(nativeAd.getHeadline());

        ((TextView) unifiedBodyView).setText(nativeAd.getBody());
        ((Button) unifiedCallToActionView).setText(nativeAd.getCallToAction());

        // The icon, price, store, star rating and advertiser views are each hidden when the ad
        // lacks that asset. The icon hides fully with GONE; the others use INVISIBLE and keep
        // their space.
        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            unifiedPriceView.setVisibility(View.INVISIBLE);
        } else {
            unifiedPriceView.setVisibility(View.VISIBLE);
            ((TextView) unifiedPriceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            unifiedStoreView.setVisibility(View.INVISIBLE);
        } else {
            unifiedStoreView.setVisibility(View.VISIBLE);
            ((TextView) unifiedStoreView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            unifiedStarRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedStarRatingView).setRating(nativeAd.getStarRating().floatValue());
            unifiedStarRatingView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            unifiedAdvertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedAdvertiserView).setText(nativeAd.getAdvertiser());
            unifiedAdvertiserView.setVisibility(View.VISIBLE);
        }

        // These later calls override the checks above. Body, star rating and advertiser always end
        // up visible, even when the asset was missing, and store and price always end up gone.
        unifiedBodyView.setVisibility(View.VISIBLE);
        unifiedStarRatingView.setVisibility(View.VISIBLE);
        unifiedAdvertiserView.setVisibility(View.VISIBLE);

        unifiedStoreView.setVisibility(View.GONE);
        unifiedPriceView.setVisibility(View.GONE);

        // Registers the ad with the view only after every asset view is set and filled in.
        adView.setNativeAd(nativeAd);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the last native ad handed to PopulateUnifiedNativeAdView, if one arrived.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also destroys the native ad. The reference is not cleared, so onDestroy calls
        // destroy on the same object again.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }


    /**
     * Shared between onBackPressed and the FFmpeg onFinish handler. true means BackScreen only
     * closes this screen, and false means it opens MyWorkActivity.
     */
    boolean is_back;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super.onBackPressed, and the ad or BackScreen runs after that, so
        // the interstitial or finish comes once the default back handling has already run.
        is_back = true;
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Shows the interstitial only when LoadAd created it and it has finished loading. Otherwise it
     * goes straight to BackScreen, so navigation always continues, either now or in onAdClosed.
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
     * Both branches finish this activity. Only the branch after a conversion opens MyWorkActivity
     * first, with IS_FROM_HOME set to false.
     */
    private void BackScreen() {
        if (is_back) {
            finish();
            // Zero animations make the back exit happen without a transition.
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(VideoToAudioActivity.this, MyWorkActivity.class);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }

}
