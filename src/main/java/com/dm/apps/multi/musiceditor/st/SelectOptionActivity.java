/*
 * Shows a two-column grid of editing options and sends the user through a media picker to the
 * matching editor screen. Tapping an option stores its position in click_code and clears is_back.
 * An interstitial ad may show first, and closing it calls BackScreen, so both fields must be set
 * before the ad appears. BackScreen starts a picker for result, using click_code as the request
 * code. onActivityResult keeps the picked audio or video items, and nextActivity finishes this
 * screen and opens the editor chosen by that code. Ads load on each resume, depending on FastSave
 * flags checked in AdMobConsent.
 */
package com.dm.apps.multi.musiceditor.st;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.multi.musiceditor.st.adapter.OptionListAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.VideoFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;
import com.dm.apps.multi.musiceditor.st.utils.GridSpacingItemDecoration;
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

import java.util.ArrayList;

/**
 * The adapter calls back into onClick with the position of the tapped grid cell.
 */
public class SelectOptionActivity extends AppCompatActivity implements OptionListAdapter.OnItemListener {
    //Native Ad
    UnifiedNativeAd unified_native_ad;
    /**
     * Built in LoadUnifiedNativeAd, with or without the non-personalized extra, and passed to the
     * AdLoader.
     */
    AdRequest native_ad_request;
    /**
     * The container for the native ad, shown by LoadAd and hidden by Hide_Ad_Layout; both look it
     * up again by id.
     */
    RelativeLayout rel_native_ad;

    //Interstitial Ad
    InterstitialAd admob_interstitial;
    /**
     * Built in LoadAd and used only for the interstitial load.
     */
    AdRequest interstitial_adRequest;

    ImageView img_back;

    RecyclerView recycler_view_option;

    /**
     * Icon file names listed from the assets folder option_icon, passed to the adapter together
     * with the two name arrays.
     */
    String[] option_icon_List;
    String[] option_name_list1;
    String[] option_name_list2;
    /**
     * The position of the last tapped option. It is reused as the picker's request code, so it
     * decides which picker opens and which editor follows. Positions 0, 2 and 4 get their own
     * pickers.
     */
    int click_code = 0;
    /**
     * Filled by onActivityResult from the picker's result and read by nextActivity; it stays null
     * until an audio pick returns.
     */
    ArrayList<AudioFile> audioList = null;
    ArrayList<VideoFile> videoList = null;

    /**
     * A copy of the last successful request code; nextActivity is given the code directly as a
     * parameter.
     */
    int request_code;
    /**
     * The picked audio paths joined by commas, for example "/a.mp3" and "/b.mp3" give
     * "/a.mp3,/b.mp3" with no trailing comma.
     */
    StringBuilder builder = null;
    /**
     * Tells BackScreen whether to leave this screen (true, after back) or open a picker (false,
     * after an option tap).
     */
    boolean is_back = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_option);
            // Installs a VM policy built with no detections, which replaces whatever VM policy was
            // active before.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            img_back = findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            recycler_view_option = findViewById(R.id.recycler_view_option);
            // Two columns; the spacing decoration below is given the same span count of 2.
            recycler_view_option.setLayoutManager(new GridLayoutManager(this, 2));

            recycler_view_option.addItemDecoration(new GridSpacingItemDecoration(2, 70, false));

            try {
                // The file names come in the order the asset manager lists them. The adapter pairs
                // them with the two string arrays.
                option_icon_List = getAssets().list("option_icon");

                option_name_list1 = getResources().getStringArray(R.array.options_name1);
                option_name_list2 = getResources().getStringArray(R.array.options_name2);

            } catch (Exception e) {
                // The exception is discarded. Any array not yet assigned stays null, and the check
                // below then leaves the grid with no adapter.
                e.toString();
            }

            // The adapter is attached only when the icons and both name arrays loaded.
            if (option_icon_List != null && option_name_list1 != null && option_name_list2 != null) {
                OptionListAdapter optionListAdapter = new OptionListAdapter(this, option_icon_List, option_name_list1, option_name_list2);
                optionListAdapter.setListener(SelectOptionActivity.this);
                recycler_view_option.setAdapter(optionListAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(int position) {

        // Stored before any ad shows, because BackScreen may run later from the interstitial's
        // close callback and reads this field.
        click_code = position;

        // Cleared so that BackScreen opens a picker instead of finishing, even if an earlier back
        // press set it.
        is_back = false;

        // REMOVE_ADS defaults to false, so ads are attempted unless that flag was saved as true.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, leaving the lists as they were and the user on
        // this screen.
        if (resultCode == RESULT_OK) {
            // Position 2 is the only option that opens the video picker, so only its result is
            // read as a video list. Every other result is read as audio.
            if (click_code == 2) {
                videoList = data.getParcelableArrayListExtra("ResultPickVideo");
            } else {
                audioList = data.getParcelableArrayListExtra("ResultPickAudio");
                builder = new StringBuilder();
                // Joins the paths with a comma after every entry except the last.
                for (int i = 0; i < audioList.size(); i++) {

                    String s = audioList.get(i).getPath();
                    if (i == audioList.size() - 1) {
                        builder.append(s);
                    } else {
                        builder.append(s + ",");
                    }
                }
            }

            request_code = requestCode;

            // Routes on the returned request code, which equals the click_code the picker was
            // started with.
            nextActivity(requestCode);

        }

    }

    /**
     * Maps request codes 0 to 12 to editor screens. Codes 0 and 4 get the whole audio list under
     * FILE_PATH. Code 2 gets the first video, and the rest get only the first audio file, as path,
     * name, and duration and size formatted by Util.
     */
    public void nextActivity(int requestCode) {
        // Finishing first removes this screen from the back stack, so going back from the editor
        // does not return here.
        finish();
        switch (requestCode) {
            case 0:
                // Merge works on several files, so the whole parcelable list is handed over, up to
                // the 20 allowed by the picker for code 0.
                Intent intent1 = new Intent(this, AudioMergeActivity.class);
                intent1.putParcelableArrayListExtra("FILE_PATH", audioList);
                startActivity(intent1);
                break;
            case 1:
                Intent intent2 = new Intent(this, AudioCutterActivity.class);
                intent2.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent2.putExtra("NAME", audioList.get(0).getName());
                intent2.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent2.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent2);
                break;
            case 2:
                // The only case that reads videoList; it matches the click_code 2 branch in
                // onActivityResult.
                Intent intent3 = new Intent(this, VideoToAudioActivity.class);
                intent3.putExtra("FILE_PATH", videoList.get(0).getPath());
                intent3.putExtra("NAME", videoList.get(0).getName());
                intent3.putExtra("DURATION", Util.getDurationString(videoList.get(0).getDuration()));
                intent3.putExtra("SIZE", Util.getFileSize(videoList.get(0).getSize()));
                startActivity(intent3);
                break;
            case 3:
                Intent intent4 = new Intent(this, AudioCompressActivity.class);
                intent4.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent4.putExtra("NAME", audioList.get(0).getName());
                intent4.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent4.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent4);
                break;
            case 4:
                // Mixing gets both files picked under request code 4, whose picker allows at most
                // 2.
                Intent intent5 = new Intent(this, AudioMixActivity.class);
                intent5.putParcelableArrayListExtra("FILE_PATH", audioList);
                startActivity(intent5);
                break;
            case 5:
                Intent intent6 = new Intent(this, AudioConvertActivity.class);
                intent6.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent6.putExtra("NAME", audioList.get(0).getName());
                intent6.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent6.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent6);
                break;
            case 6:
                Intent intent7 = new Intent(this, AudioReverseActivity.class);
                intent7.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent7.putExtra("NAME", audioList.get(0).getName());
                intent7.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent7.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent7);
                break;
            case 7:
                Intent intent8 = new Intent(this, AudioSplitActivity.class);
                intent8.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent8.putExtra("NAME", audioList.get(0).getName());
                intent8.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent8.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent8);
                break;
            case 8:
                Intent intent9 = new Intent(this, AudioRemovePartActivity.class);
                intent9.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent9.putExtra("NAME", audioList.get(0).getName());
                intent9.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent9.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent9);
                break;
            case 9:
                Intent intent10 = new Intent(this, AudioMutePartActivity.class);
                intent10.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent10.putExtra("NAME", audioList.get(0).getName());
                intent10.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent10.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent10);
                break;

            case 10:
                Intent intent11 = new Intent(this, AudioSpeedActivity.class);
                intent11.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent11.putExtra("NAME", audioList.get(0).getName());
                intent11.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent11.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent11);
                break;

            case 11:
                Intent intent12 = new Intent(this, AudioVolumeBoosterActivity.class);
                intent12.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent12.putExtra("NAME", audioList.get(0).getName());
                intent12.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent12.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent12);
                break;

            case 12:
                Intent intent13 = new Intent(this, AudioTagEditorActivtiy.class);
                intent13.putExtra("FILE_PATH", audioList.get(0).getPath());
                intent13.putExtra("NAME", audioList.get(0).getName());
                intent13.putExtra("DURATION", Util.getDurationString(audioList.get(0).getDuration()));
                intent13.putExtra("SIZE", Util.getFileSize(audioList.get(0).getSize()));
                startActivity(intent13);
                break;
            // Codes outside 0 to 12 start nothing, but this screen has already been finished
            // above.
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so ads are checked and loaded again each time the screen comes
        // back to the front.
        AdMobConsent();
    }

    /**
     * Hides the ad area if ads are removed or the device is offline. An EEA user with no saved
     * consent is sent to the consent flow. Otherwise ads load only when
     * GOOGLE_PLAY_STORE_USERS_ONLY is true, and are hidden when it is false.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(SelectOptionActivity.this)==true) {

                if(FastSave.getInstance().getBoolean("EEA_USER",false)==true){

                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)==true) {

                        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)==true) {
                            LoadAd();
                        }else{
                            Hide_Ad_Layout();
                        }

                    }else {
                        // This screen is passed as both arguments, and nothing is loaded or hidden
                        // on this path.
                        eu_consent_Class.DoConsentProcess(SelectOptionActivity.this, SelectOptionActivity.this);
                    }

                } else {
                    if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)==true) {
                        LoadAd();
                    }else{
                        Hide_Ad_Layout();
                    }
                }

            }else{
                Hide_Ad_Layout();
            }
        }else{
            Hide_Ad_Layout();
        }

    }

    /**
     * GONE also frees the ad area's layout space, not just its pixels.
     */
    private void Hide_Ad_Layout() {

        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);

    }

    /**
     * Shows the ad container, requests a native ad into it and loads a new interstitial whose
     * close callback continues navigation.
     */
    private void LoadAd() {

        try {
            Bundle extras = new Bundle();
            // The "npa" = "1" network extra is the AdMob adapter's request for non-personalized
            // ads; it is attached only when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)==true) {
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

            // A new interstitial is created on every call, replacing any earlier one held in the
            // field.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            // Closing the ad calls BackScreen, which finishes the screen or opens a picker, so the
            // action the user chose still happens after the ad.
            admob_interstitial.setAdListener(new AdListener() {

                public void onAdLoaded() {

                }

                public void onAdFailedToLoad(int errorCode) {
                }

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
     * Builds an AdLoader for the native ad unit. Its loaded callback inflates native_ad_unified,
     * fills it and puts it into native_ad_layout.
     */
    private void LoadUnifiedNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                        FrameLayout frameLayout =
                                findViewById(R.id.native_ad_layout);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.native_ad_unified, null);

                        PopulateUnifiedNativeAdView(ad, adView);

                        // Existing children are cleared first, so a reload on a later resume
                        // replaces the old ad view instead of adding a second one.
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

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged; the container stays visible with whatever it held
                // before.
                Log.e("Unified Native:", "Failed to load native ad!");
            }

        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        // The same personalization choice as the interstitial request in LoadAd.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)==true) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {

            native_ad_request = new AdRequest.Builder()
                    .build();

        }

        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                             UnifiedNativeAdView nativeAdView) {

        // Kept so onPause and onDestroy can call destroy on the most recent native ad.
        unified_native_ad = nativeAd;

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {

                super.onVideoEnd();

            }
        });

        View nativeAd_icon = nativeAdView.findViewById(R.id.ad_app_icon);
        View nativeAd_heading = nativeAdView.findViewById(R.id.ad_headline);
        View nativeAd_description = nativeAdView.findViewById(R.id.ad_body);

        View nativeAd_stars = nativeAdView.findViewById(R.id.ad_stars);
        View nativeAd_price = nativeAdView.findViewById(R.id.ad_price);
        View nativeAd_store = nativeAdView.findViewById(R.id.ad_store);

        View nativeAd_advertiser = nativeAdView.findViewById(R.id.ad_advertiser);
        View nativeAd_btn_install = nativeAdView.findViewById(R.id.ad_call_to_action);

        // Registering each asset view lets the SDK link those views to the ad.
        nativeAdView.setIconView(nativeAd_icon);
        nativeAdView.setHeadlineView(nativeAd_heading);
        nativeAdView.setBodyView(nativeAd_description);

        nativeAdView.setStarRatingView(nativeAd_stars);
        nativeAdView.setPriceView(nativeAd_price);
        nativeAdView.setStoreView(nativeAd_store);

        nativeAdView.setAdvertiserView(nativeAd_advertiser);
        nativeAdView.setCallToActionView(nativeAd_btn_install);

        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        nativeAdView.setMediaView(mediaView);

        ((TextView) nativeAd_heading).setText(nativeAd.getHeadline());
        ((TextView) nativeAd_description).setText(nativeAd.getBody());

        ((Button) nativeAd_btn_install).setText(nativeAd.getCallToAction());

        // A missing icon collapses its view with GONE; the missing assets below use INVISIBLE,
        // which keeps their space.
        if (nativeAd.getIcon() == null) {
            nativeAd_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAd_icon).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            nativeAd_icon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            nativeAd_price.setVisibility(View.INVISIBLE);
        } else {
            nativeAd_price.setVisibility(View.VISIBLE);
            ((TextView) nativeAd_price).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            nativeAd_store.setVisibility(View.INVISIBLE);
        } else {
            nativeAd_store.setVisibility(View.VISIBLE);
            ((TextView) nativeAd_store).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            nativeAd_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) nativeAd_stars).setRating(nativeAd.getStarRating().floatValue());
            nativeAd_stars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            nativeAd_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) nativeAd_advertiser).setText(nativeAd.getAdvertiser());
            nativeAd_advertiser.setVisibility(View.VISIBLE);
        }

        // These settings override the null checks above: body, stars and advertiser end up
        // visible, and store and price end up GONE whatever the ad contains.
        nativeAd_description.setVisibility(View.VISIBLE);
        nativeAd_stars.setVisibility(View.VISIBLE);
        nativeAd_advertiser.setVisibility(View.VISIBLE);
        nativeAd_store.setVisibility(View.GONE);
        nativeAd_price.setVisibility(View.GONE);

        // Called after every asset view is registered and filled, so the ad is bound to a complete
        // view.
        nativeAdView.setNativeAd(nativeAd);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the last native ad that was placed on screen, if one was.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Also releases the native ad on pause; onResume runs AdMobConsent again, which can
        // request a new one.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set so that BackScreen finishes the screen rather than opening a picker, whether it runs
        // now or after the interstitial closes.
        is_back = true;

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }

    }

    /**
     * Shows the interstitial only if it exists and has finished loading. In every other case it
     * goes straight to BackScreen, so the user is not left waiting for an ad.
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
     * Completes the user's pending action. After back it finishes with no transition animation (0,
     * 0). Otherwise it opens the picker for click_code.
     */
    private void BackScreen() {

        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {

            // Code 0 picks up to 20 audio files, 2 one video with no recorder, and 4 up to 2 audio
            // files. Every other code picks a single audio file.
            if (click_code == 0) {
                Intent intent = new Intent(this, PickMultiAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 20);
                intent.putExtra("isNeedFolderList", true);
                // click_code is passed as the request code, and onActivityResult later routes on
                // it to choose the editor.
                startActivityForResult(intent, click_code);
            } else if (click_code == 2) {
                Intent intent = new Intent(this, PickVideoActivity.class);
                intent.putExtra("IsNeedRecorder", false);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, click_code);
            } else if (click_code == 4) {
                Intent intent = new Intent(this, PickMultiAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 2);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, click_code);
            } else {
                Intent intent = new Intent(this, PickAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, click_code);
            }
        }

    }

}
