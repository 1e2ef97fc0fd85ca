/*
 * Lists the folders under an app-named directory on external storage and shows the files of one
 * chosen folder, while managing banner and interstitial ads. onCreate builds a drop-down popup of
 * folder names; initFolderListView picks the first folder found, and iniFileListView fills the
 * main list from it. Picking a folder in the popup calls onFolderClick, which reloads that list.
 * Each onResume re-runs the consent and ad checks. Leaving the screen goes through the
 * interstitial when allowed, and always ends in BackScreen, which releases the adapter's shared
 * MediaPlayer before finishing.
 */
package com.dm.apps.multi.musiceditor.st;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.multi.musiceditor.st.adapter.FolderNameAdapter;
import com.dm.apps.multi.musiceditor.st.adapter.MyWorkAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.FolderListAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives folder taps from FolderNameAdapter through OnItemListener, so the popup list and the
 * file list share folderNameList and sub_directory.
 */
public class MyWorkActivity extends AppCompatActivity implements FolderNameAdapter.OnItemListener {

    LinearLayout lay_empty;
    RecyclerView recycler_view_mywork;
    AdRequest banner_adRequest, interstitial_adRequest;

    // popup variables
    TextView tv_folder;
    LinearLayout ll_folder;
    RelativeLayout rel_folder;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private RecyclerView rv_folder;
    private FolderListAdapter mAdapter;
    ImageView img_back;
    /**
     * Holds the entries of the folder currently shown; it is reset to null before each reload.
     */
    private File[] fileList = null;

    File main_directory, sub_directory;
    /**
     * Holds the subfolders of main_directory in the order listFiles returned them; onFolderClick
     * indexes it by adapter position.
     */
    private File[] folderNameList = null;

    RelativeLayout rel_ad_layout;
    InterstitialAd admob_interstitial;

    /**
     * Read from the launching intent; only when true can leaving the screen show an interstitial.
     */
    boolean is_from_home = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_work);

            // A builder with no detections added replaces the VM policy with one that reports
            // nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            is_from_home = getIntent().getBooleanExtra("IS_FROM_HOME", false);

            main_directory = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!main_directory.exists())
                main_directory.mkdirs();

            img_back = findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            lay_empty = findViewById(R.id.lay_empty);
            recycler_view_mywork = findViewById(R.id.recycler_view_mywork);
            recycler_view_mywork.setLayoutManager(new LinearLayoutManager(MyWorkActivity.this));
            // Must run before the next line, because it is the only place that sets sub_directory
            // from the first listed folder.
            initFolderListView();
            iniFileListView(sub_directory);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initFolderListView() {
        try {

            rel_folder = findViewById(R.id.rel_folder);

            tv_folder = findViewById(R.id.tv_folder);
            ll_folder = findViewById(R.id.ll_folder);
            ll_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Measuring with UNSPECIFIED gives the content its natural size before the
                    // popup is on screen. The x offset centres it under rel_folder, for example
                    // (1080 - 600) / 2 = 240 pixels, and -40 lifts it 40 pixels.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        mPopupWindow.showAsDropDown(rel_folder, (rel_folder.getMeasuredWidth() - mContentView.getMeasuredWidth()) / 2, -40);
                        // A PopupWindow made from just a content view starts at 0 by 0, so update
                        // gives it the measured size.
                        mPopupWindow.update(rel_folder, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
                    }
                }
            });

            // The popup and its folder list are built only once; later calls only rebind the click
            // listener.
            if (mPopupWindow == null) {

                mContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.vw_layout_folder_list, null);
                rv_folder = mContentView.findViewById(R.id.rv_folder);

                mAdapter = new FolderListAdapter(getApplicationContext(), new ArrayList<>());
                rv_folder.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                mContentView.setFocusable(true);
                mContentView.setFocusableInTouchMode(true);

                // get folder names list
                if (main_directory.exists()) {
                    // listFiles gives no guaranteed order, so the "first" folder chosen below is
                    // whichever it returns first.
                    folderNameList = main_directory.listFiles();
                }

                if (folderNameList != null && folderNameList.length > 0) {
                    for (int i = 0; i < folderNameList.length; i++) {
                        if (!folderNameList[i].exists())
                            main_directory.mkdirs();
                    }
                    // Starts the screen on the first folder and passes the same array to the
                    // adapter, so positions in the popup match indices in folderNameList.
                    tv_folder.setText(folderNameList[0].getName());
                    sub_directory = folderNameList[0];
                    FolderNameAdapter folderNameAdapter = new FolderNameAdapter(MyWorkActivity.this, folderNameList);
                    folderNameAdapter.setListener(this);
                    rv_folder.setAdapter(folderNameAdapter);
                }

                mPopupWindow = new PopupWindow(mContentView);

                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.setFocusable(true);
                // Outside touches do not dismiss it; the popup closes through ll_folder or a
                // folder tap.
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setTouchable(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void iniFileListView(File sub) {
        try {
            // If the folder no longer exists, fileList stays null and the adapter and visibility
            // set by the last call are left as they were.
            fileList = null;

            if (sub.exists()) {
                fileList = sub.listFiles();
            }

            if (fileList != null) {
                MyWorkAdapter myWorkAdapter = new MyWorkAdapter(MyWorkActivity.this, fileList);
                recycler_view_mywork.setAdapter(myWorkAdapter);

                // An existing but empty folder hides the list and shows lay_empty instead.
                if (fileList.length == 0) {
                    recycler_view_mywork.setVisibility(View.GONE);
                    lay_empty.setVisibility(View.VISIBLE);
                } else {
                    recycler_view_mywork.setVisibility(View.VISIBLE);
                    lay_empty.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFolderClick(int position) {
        // Since the tap comes from inside the open popup, this branch normally dismisses it before
        // the chosen folder is loaded.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mPopupWindow.showAsDropDown(rel_folder, (rel_folder.getMeasuredWidth() - mContentView.getMeasuredWidth()) / 2, 0);
            mPopupWindow.update(rel_folder, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        }

        // position comes from FolderNameAdapter, which was given this same array, so it indexes
        // the tapped folder.
        tv_folder.setText(folderNameList[position].getName());
        sub_directory = folderNameList[position];
        iniFileListView(sub_directory);
    }

    /**
     * Set on every resume and passed to the consent process as the activity to act on.
     */
    public static Activity activity;

    @Override
    public void onResume() {
        try {
            super.onResume();
            activity = MyWorkActivity.this;
            // onResume already runs on the UI thread, so runOnUiThread runs the consent check at
            // once.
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
     * Ads load only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; EEA users also need ADS_CONSENT_SET. An EEA user
     * without consent goes to the consent process, and here the ad layout is neither loaded nor
     * hidden. Every other case hides the layout.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyWorkActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(MyWorkActivity.this, activity);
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
            // The "npa" value of "1" asks AdMob for non-personalised ads; it is attached only when
            // SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            final AdView admob_adview = new AdView(MyWorkActivity.this);
            admob_adview.setAdSize(getAdSize());
            admob_adview.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admob_adview.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // LoadAd runs on every resume, so the old banner is removed before the new one is
            // added.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(admob_adview, adParams);

            // Loading Admob Interstitial Ad

            admob_interstitial = new InterstitialAd(MyWorkActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            // The listener is attached after loadAd; only onAdClosed acts, closing the screen once
            // the user dismisses the interstitial.
            admob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {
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

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units, for example 1080
        // pixels at density 2.75 gives 392 after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the branch below decides whether an
        // interstitial is shown before BackScreen.
        super.onBackPressed();
        if (is_from_home) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // If the interstitial was never created, because ads were skipped, or has not finished
        // loading, the screen closes at once.
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();   // For ShowingAd
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        // The player is static on MyWorkAdapter, so it is stopped, released and nulled here so
        // that the next screen does not find a stale player; stop and reset happen only if it is
        // playing, and release always happens.
        if (MyWorkAdapter.mp != null) {
            if (MyWorkAdapter.mp.isPlaying()) {
                MyWorkAdapter.mp.stop();
                MyWorkAdapter.mp.reset();
            }
            MyWorkAdapter.mp.release();
            MyWorkAdapter.mp = null;
        }
        finish();
        // Zero resources turn off the closing animation.
        overridePendingTransition(0, 0);
    }
}
