/*
 * Shows a list of chosen audio files, lets the user reorder it by dragging and add more from a
 * picker, then joins the files end to end with FFmpeg into one file. The starting list comes from
 * the launching intent, and the same static list instance is given to the adapter, so later picks
 * appear in the list after a data-change notification. Saving goes through three dialogs in order:
 * a name prompt, then a progress dialog that must exist before the FFmpeg run starts, because the
 * run's callbacks show it and update its circle view. A successful run or a back press ends in
 * BackScreen, either directly or after an interstitial ad closes, and the is_back flag decides
 * where it navigates. Each time the activity resumes, a chain of FastSave flags decides whether to
 * load a banner and an interstitial or hide the ad area.
 */
package com.dm.apps.multi.musiceditor.st;

import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.multi.musiceditor.st.adapter.DraggableExampleItemAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.DividerListItemDecoration;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.white.progressview.CircleProgressView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import static com.dm.apps.multi.musiceditor.st.adapter.DraggableExampleItemAdapter.mp;

public class AudioMergeActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * Request code for the picker; onActivityResult only handles results that carry it.
     */
    int PICK_AUDIO = 1;
    /**
     * Replaced in findId by the intent's list. Its order is the order the files are joined in
     * createCommand.
     */
    public static ArrayList<AudioFile> audioList = new ArrayList<>();
    ImageView img_add, img_save, img_back;
    File destination;
    /**
     * fileName starts as the first file's name and is later replaced by the user's input. ext
     * comes from the first file only and is used for the output whatever the other inputs are.
     */
    String fileName, ext;
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView;
    String outputPath;
    InterstitialAd admob_interstitial;
    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * True means BackScreen just finishes; false means it opens MyWorkActivity. A back press sets
     * it to true and a successful merge sets it to false.
     */
    boolean is_back = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, such as missing extras, is only printed, and the activity
        // stays with whatever was set before it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_merge);

            // Output folder is the external storage root, then the app name, then the merger
            // folder name. mkdirs creates both levels when missing.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_merger));
            if (!destination.exists()) {
                destination.mkdirs();
            }

            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void findId() {
        // Needs a "FILE_PATH" list with at least one item. An empty list throws at get(0), which
        // onCreate's catch swallows.
        audioList = getIntent().getExtras().getParcelableArrayList("FILE_PATH");
        fileName = audioList.get(0).getName();
        // For "/music/song.mp3" this gives "mp3". With no dot, lastIndexOf returns -1, so the
        // whole path is taken.
        ext = audioList.get(0).getPath().substring(audioList.get(0).getPath().lastIndexOf(".") + 1);
        // Must come after audioList is assigned, because the adapter is built around that list.
        initRecyclerview();
        img_add = findViewById(R.id.img_add);
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AudioMergeActivity.this, PickMultiAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 20);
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
            public void onClick(View v) {
                // mp is shut down and cleared only when it is playing. Otherwise it is left
                // untouched.
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.reset();
                        mp.release();
                        mp = null;
                    }
                }
                saveDialog();

            }
        });

    }

    public void initRecyclerview() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mAdapter = new DraggableExampleItemAdapter(audioList);
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);
        DraggableItemAnimator animator = new DraggableItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Once the wrapped adapter is set, attachRecyclerView below connects the drag manager to
        // the view.
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerListItemDecoration(this, DividerItemDecoration.VERTICAL, R.drawable.vw_divider_rv_file));
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_AUDIO) {
                // Picked files go to the end, so they are joined after the existing ones unless
                // dragged.
                ArrayList<AudioFile> pickedAudio = data.getParcelableArrayListExtra("ResultPickAudio");
                for (int i = 0; i < pickedAudio.size(); i++) {
                    AudioFile audioFile = pickedAudio.get(i);
                    audioList.add(audioFile);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sums each file's METADATA_KEY_DURATION in milliseconds, for example 60000 + 90000 = 150000.
     * A missing duration makes parseInt throw NumberFormatException, which the progress handler
     * catches.
     */
    private int getAllAudioLength() {
        int allAudioLength = 0;

        for (int i = 0; i < audioList.size(); i++) {

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(audioList.get(i).getPath());
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            allAudioLength = allAudioLength + Integer.parseInt(duration);
            try {
                // release() is declared with IOException on newer API levels, which is why it
                // needs this catch.
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return allAudioLength;
    }


    public void saveDialog() {
        final Dialog dialog = new Dialog(AudioMergeActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save);
        dialog.show();


        final EditText editName = dialog.findViewById(R.id.editName);
        Button bt_save = dialog.findViewById(R.id.bt_save);
        Button bt_cancel = dialog.findViewById(R.id.bt_cancel);
        // Prefills the name so that saving without editing reuses the current fileName.
        editName.setText(fileName);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the progress dialog must exist before startProcess, and fileName
                // must be updated first because createCommand builds the output path from it.
                dialog.dismiss();
                ffmpegProcessDialog();
                fileName = editName.getText().toString();
                startProcess();
            }
        });


        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Builds the dialog without showing it; onStart shows it. It cannot be cancelled by touch or
     * back, so it stays up until onFinish.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(AudioMergeActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }


    private void startProcess() {

        String[] resultCommand = createCommand();
        FFmpeg fFmpeg = FFmpeg.getInstance(AudioMergeActivity.this);
        // The command runs asynchronously, and the results come back through these callbacks.
        fFmpeg.execute(resultCommand, new ExecuteBinaryResponseHandler() {
            // Set per run by onFailure. onFinish checks it, so a failed run dismisses the dialog
            // but skips the ad and navigation.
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
                // A successful run clears is_back, so BackScreen opens MyWorkActivity instead of
                // only finishing.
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

                    // FFmpeg status lines contain "time=HH:MM:SS.xx bitrate=". The text between
                    // the two markers is the elapsed output time.
                    int firstindex = message.indexOf("time=");
                    int lastindex = message.indexOf(" bitrate");

                    if (firstindex != -1 && lastindex != -1) {
                        String timeText = message.substring(firstindex + 5, lastindex);
                        if (timeText != "") {
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                // Prefixing the epoch date and parsing in UTC turns the clock text
                                // into milliseconds since epoch, which equals the elapsed time.
                                // For example, "00:00:30.000" gives 30000.
                                String CurrentTime = "1970-01-01 " + timeText;
                                Date date = simpleDateFormat.parse(CurrentTime);
                                long time = date.getTime();
                                int currentDuration = (int) time;

                                // The total is recomputed from file metadata on every progress
                                // line. Multiplying before dividing keeps integer precision: 30000
                                // * 100 / 150000 = 20 percent.
                                int duration = getAllAudioLength();
                                int total_percent = 100;
                                int percent = (currentDuration * total_percent) / duration;

                                circleView.setProgress(percent);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        }

                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                // The toast is shown here, and onFinish later skips the success path because this
                // flag is set.
                is_failed = true;
                Toast.makeText(AudioMergeActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * For inputs a.mp3 and b.mp3 this builds: -y -i a.mp3 -i b.mp3 -filter_complex
     * [0:0][1:0]concat=n=2:v=0:a=1[out] -map [out] -vn -map_metadata -1 followed by the output
     * path.
     */
    public String[] createCommand() {

        // Example: the destination folder plus "/mix.mp3" when the user typed "mix" and the first
        // file was an mp3.
        outputPath = destination.toString() + "/" + fileName + "." + ext;

        List<String> finalCommand = new ArrayList<>();
        // -y lets FFmpeg overwrite an existing file with the same name without asking.
        finalCommand.add("-y");
        int inputCount = audioList.size();

        StringBuffer audioInputArr = new StringBuffer();

        for (int i = 0; i < audioList.size(); i++) {
            finalCommand.add("-i");
            finalCommand.add(audioList.get(i).getPath());
            // "[i:0]" selects the first stream of input i as that input's part of the concat.
            audioInputArr.append("[" + i + ":0]");

        }
        finalCommand.add("-filter_complex");

        // concat joins n segments with no video and one audio stream, and labels the result [out]
        // for -map.
        finalCommand.add(audioInputArr.toString() + "concat=n=" + inputCount + ":v=0:a=1[out]");
        finalCommand.add("-map");
        finalCommand.add("[out]");
        // -vn drops video, and -map_metadata -1 stops input metadata being copied to the output.
        finalCommand.add("-vn");
        finalCommand.add("-map_metadata");
        finalCommand.add("-1");
        finalCommand.add(outputPath);
        return finalCommand.toArray(new String[0]);
    }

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
     * Ads load only when REMOVE_ADS is false, the device is online, and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. EEA users also need ADS_CONSENT_SET; without it the
     * consent process starts and the ad layout is left as is. Every other case hides the ad
     * layout.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(AudioMergeActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }

                    } else {
                        eu_consent_Class.DoConsentProcess(AudioMergeActivity.this, AudioMergeActivity.this);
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
            // In the Google Mobile Ads SDK, "npa" set to "1" requests non-personalized ads. The
            // extra is only attached when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView bannerAdView = new AdView(AudioMergeActivity.this);
            bannerAdView.setAdSize(getAdSize());
            bannerAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            bannerAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clearing the container first keeps repeated onResume calls from stacking banners.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(bannerAdView, layoutParams);


            // A new interstitial is created on each load. Closing it calls BackScreen, which then
            // reads whatever is_back holds at that moment.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);


            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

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


    /**
     * Converts the screen width to dp for an adaptive anchored banner. For example, 1080 px at
     * density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks this as a back navigation, so BackScreen only finishes after the ad or at once.
        is_back = true;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * With no interstitial, or one not yet loaded, BackScreen runs immediately. Otherwise it runs
     * from onAdClosed.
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
     * mp is cleaned up only when it is playing, then the screen either closes or moves on
     * depending on is_back.
     */
    private void BackScreen() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
                mp.reset();
                mp.release();
                mp.release();
                mp = null;
            }
        }

        if (is_back) {
            finish();
            // Passing 0, 0 removes the exit animation when simply closing.
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(AudioMergeActivity.this, MyWorkActivity.class);
            // Tells MyWorkActivity it was opened after a merge rather than from home.
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }

}
