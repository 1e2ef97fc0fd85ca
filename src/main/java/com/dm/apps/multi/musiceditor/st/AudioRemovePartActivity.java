/*
 * Lets the user cut a chosen middle section out of an audio file and save what remains. The file
 * comes from intent extras, or later from the audio picker, and a range seek bar holds the start
 * and end of the section to remove, in milliseconds. Saving runs three FFmpeg jobs in a chain:
 * copy the audio before the left mark, copy the audio after the right mark, then concatenate both
 * parts into the output folder. Each job starts from the previous job's onFinish only when no
 * failure was reported. After the last job the temp folder is emptied and either an interstitial
 * ad is shown or BackScreen runs; is_back decides where BackScreen goes. Ads are set up on every
 * resume according to stored purchase and consent flags.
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
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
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

public class AudioRemovePartActivity extends AppCompatActivity {

    /**
     * Request code for the audio picker; onActivityResult acts only on results that carry this
     * code.
     */
    int PICK_AUDIO = 1;
    /**
     * Temp files for the audio before and after the removed section. getPartOne and getPartTwo set
     * them, and createCommand reads them as the two concat inputs.
     */
    String firstPath, secondPath;
    /**
     * Created by ffmpegProcessDialog, shown in the concat job's onStart and dismissed in its
     * onFinish. It must exist before startProcess runs.
     */
    Dialog ffmpegProcessDialog;
    /**
     * Progress ring inside ffmpegProcessDialog, updated from the concat job's progress lines.
     */
    CircleProgressView circleView;

    ImageView img_back, img_save, img_play;
    RangeSeekBar sb_range;
    TextView txt_audio_path, txt_name, txt_duration, txt_size, txt_left_value, txt_right_value;
    LinearLayout lay_change_audio;

    /**
     * Final saved files go under destination. destinationTemp holds the two intermediate parts and
     * is emptied after a successful concat.
     */
    File destination;
    File destinationTemp;

    String inputPath;
    String outputPath;
    String duration;
    String fileName;
    String size;

    /**
     * Length of the current input in milliseconds; it is also the maximum of the range bar.
     */
    int audio_duration;
    /**
     * Start and end of the section to remove, in milliseconds. They are kept in sync with the
     * range bar and converted to seconds when the FFmpeg commands are built.
     */
    float leftValue, rightValue;

    /**
     * Text after the last dot of inputPath. The temp parts and the output reuse it, so
     * stream-copied parts keep the input's container type.
     */
    String ext;

    /**
     * Read by BackScreen: true means just close this screen, false means go to MyWorkActivity
     * after a save.
     */
    boolean is_back;


    //Admob Interstitial Ad
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;

    //Unified Native Ad
    RelativeLayout rel_native_ad;
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_remove_part);

            // Both folders are created up front so FFmpeg can write into them without creating
            // directories itself.
            destination = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name)+"/"+getString(R.string.folder_audio_remove));
            destinationTemp = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.folder_temp));

            if (!destination.exists()) {
                destination.mkdirs();
            }

            if (!destinationTemp.exists()) {
                destinationTemp.mkdirs();
            }

            // findId runs inside the try, so an exception during setup is only printed and the
            // activity stays open.
            findId();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void findId(){
        // Reads the extras sent by the caller. FILE_PATH must be present because ext is cut from
        // it right away; the other three are only displayed.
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

        // The length used for the range comes from the file's metadata, not from the DURATION
        // extra, which is just display text.
        audio_duration = getAudioLength(inputPath);

        // The default selection is the 30% to 70% span. For a 200000 ms file that gives 60000 ms
        // to 140000 ms, so 80 seconds would be removed.
        leftValue = audio_duration*0.30f;
        rightValue = audio_duration*0.70f;

        txt_left_value.setText(Util.getDurationString((long) (leftValue)));
        txt_right_value.setText(Util.getDurationString((long) (rightValue)));

        // The range is in milliseconds, so the values the listener reports can be stored directly
        // in leftValue and rightValue.
        sb_range.setRange(0, audio_duration);
        sb_range.setProgress(leftValue, rightValue);
        sb_range.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float left, float right, boolean isFromUser) {
                // The listener keeps the fields and labels in step with the thumbs. getPartOne and
                // getPartTwo read these fields when the user saves.
                leftValue = left;
                rightValue = right;

                txt_left_value.setText(Util.getDurationString((long) (leftValue)));
                txt_right_value.setText(Util.getDurationString((long) (rightValue)));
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
            public void onClick(View v) {
                // Opens the picker for a single file. Its result comes back through
                // onActivityResult with PICK_AUDIO.
                Intent intent = new Intent(AudioRemovePartActivity.this, PickAudioActivity.class);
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
            public void onClick(View v) {
                saveDialog();
            }
        });

        img_play = findViewById(R.id.img_play);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the whole current input file, not the selection, in the shared player
                // dialog.
                SimplePlayerDialog playerDialog = SimplePlayerDialog.getInstance(AudioRemovePartActivity.this);
                playerDialog.setAudioPath(inputPath);
                playerDialog.setName(fileName);
                playerDialog.setDuration(duration);
                playerDialog.setSize(size);
                playerDialog.setCanceledOnTouchOutside(false);
                playerDialog.show();
                // Cancel and dismiss both release the static MediaPlayer, but only while it is
                // still playing, so closing the dialog stops playback.
                playerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()){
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
                        if(SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()){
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful pick. It takes the first AudioFile from the "ResultPickAudio"
        // list and replaces every field the screen shows or uses.
        if(resultCode == RESULT_OK && requestCode == PICK_AUDIO){
            ArrayList<AudioFile> audio_files = data.getParcelableArrayListExtra("ResultPickAudio");
            inputPath = audio_files.get(0).getPath();
            fileName = audio_files.get(0).getName();
            duration = Util.getDurationString(audio_files.get(0).getDuration());
            size = Util.getFileSize(audio_files.get(0).getSize());

            ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

            txt_audio_path.setText(inputPath);
            txt_name.setText(fileName);
            txt_duration.setText(duration);
            txt_size.setText(size);


            // Here the length comes from the picked AudioFile's duration, cast to int, instead of
            // being read from metadata with getAudioLength.
            audio_duration = (int) audio_files.get(0).getDuration();
            leftValue = audio_duration*0.30f;
            rightValue = audio_duration*0.70f;

            txt_left_value.setText(Util.getDurationString((long) (leftValue)));
            txt_right_value.setText(Util.getDurationString((long) (rightValue)));

            // Resets the bar to the new file's length and puts the selection back to 30% to 70%.
            sb_range.setRange(0, audio_duration);
            sb_range.setProgress(leftValue, rightValue);

        }
    }

    /**
     * Reads METADATA_KEY_DURATION, which is a millisecond count as text, and parses it. If the key
     * is missing, parseInt gets null and throws NumberFormatException. The release call sits in
     * its own try because it is declared to throw IOException.
     */
    private int getAudioLength(String path){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    /**
     * Asks for the output name, prefilled with the current name, before any FFmpeg work starts.
     */
    public void saveDialog(){
        final Dialog saveDialog = new Dialog(AudioRemovePartActivity.this, R.style.TransparentBackground);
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
                saveDialog.dismiss();
                // The progress dialog is built first because startProcess's onStart shows it.
                // fileName is updated before the chain starts, since createCommand builds the
                // output path from it.
                ffmpegProcessDialog();
                fileName = editName.getText().toString();
                // Starts the chain: getPartOne, then getPartTwo, then startProcess.
                getPartOne();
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
     * Builds the progress dialog without showing it. It cannot be cancelled by touch or back, so
     * it stays up until the concat job's onFinish dismisses it.
     */
    public void ffmpegProcessDialog(){
        ffmpegProcessDialog = new Dialog(AudioRemovePartActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    /**
     * Last step of the chain: runs the concat command from createCommand. The progress dialog is
     * visible only during this job.
     */
    private void startProcess() {
        String[] command = createCommand();
        FFmpeg ffmpeg = FFmpeg.getInstance(this);

        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            // Set by onFailure so that onFinish, which runs afterwards, skips cleanup and
            // navigation.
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

                // Deletes every file in the temp folder, including the firstpart and secondpart
                // files just concatenated, so they don't pile up between saves.
                if (destinationTemp.isDirectory()) {
                    String[] children = destinationTemp.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(destinationTemp, children[i]).delete();
                    }
                }

                // false sends BackScreen to MyWorkActivity instead of just finishing.
                is_back = false;

                // Unless REMOVE_ADS is set, the interstitial is tried first, and its onAdClosed
                // calls BackScreen. Otherwise BackScreen runs at once.
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
                    ShowInterstitialAd();
                }else {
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

                try{
                    // FFmpeg progress lines look like "... time=00:01:30.00 bitrate=...". The text
                    // between "time=" (5 characters) and " bitrate" is the elapsed output time.
                    int startIndex = message.indexOf("time=");
                    int endIndex = message.indexOf(" bitrate");

                    if(startIndex != -1 && endIndex != -1){
                        String time = message.substring(startIndex+5, endIndex);
                        if(time!="") {
                            //Converting the time to milliseconds
                            try {
                                // The time is parsed as a moment on 1970-01-01 in UTC, so getTime
                                // returns the elapsed milliseconds directly with no local offset.
                                // For example, "00:01:30.00" gives 90000.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date inputTime = dateFormat.parse("1970-01-01 " + time);
                                int timeInMilliseconds = (int) (inputTime.getTime());

                                // Percent of the full input length, which is read again from
                                // metadata on each line. For example, 90000 * 100 / 180000 gives
                                // 50.
                                int currentProgress = timeInMilliseconds * 100 / getAudioLength(inputPath);
                                circleView.setProgress(currentProgress);

                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                // Marks the job failed so onFinish returns early, and tells the user the save
                // failed.
                is_failed = true;
                Toast.makeText(AudioRemovePartActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Part one: seek to 0 and stop at the left mark, in seconds. For example, 60000 ms becomes
     * "60.0". -c copy copies the stream without re-encoding, and -y overwrites a firstpart file
     * left from an earlier run.
     */
    private void getPartOne(){
        firstPath = destinationTemp.toString()+"/firstpart"+"."+ext;
        float leftValue = this.leftValue/1000.0f;

        String cmd[] = new String[]{"-y", "-ss", String.valueOf(0), "-i", inputPath, "-to", String.valueOf(leftValue), "-c", "copy" ,firstPath};

        FFmpeg ffmpeg = FFmpeg.getInstance(AudioRemovePartActivity.this);

        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            boolean is_failed;

            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                if (is_failed) {
                    return;
                }
                // Part two starts only after part one finished without reporting failure.
                getPartTwo();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);
            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                is_failed = true;
                Toast.makeText(AudioRemovePartActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Part two seeks the input to the right mark and passes the total length minus the right mark
     * to -to. For a 200 s file with the mark at 140 s, that gives -ss 140.0 and -to 60.0.
     */
    private void getPartTwo(){
        secondPath = destinationTemp.toString()+"/secondpart"+"."+ext;
        float rightValue = this.rightValue/1000.0f;

        String cmd[] = new String[]{"-y", "-ss", String.valueOf(rightValue), "-i", inputPath, "-to", String.valueOf((audio_duration/1000.0f-rightValue)), "-c", "copy", secondPath};

        FFmpeg ffmpeg = FFmpeg.getInstance(AudioRemovePartActivity.this);

        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            boolean is_failed;

            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                if (is_failed) {
                    return;
                }
                // The concat job starts only after part two finished without reporting failure.
                startProcess();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);
            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", "Failure : " + message);
                is_failed = true;
                Toast.makeText(AudioRemovePartActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds "-y -i first -i second -filter_complex [0:0][1:0]concat=n=2:v=0:a=1[out] -map [out]
     * -vn -map_metadata -1 output". The output path comes from the name typed in the save dialog,
     * and -y overwrites a file that already has that name.
     */
    public String[] createCommand() {

        outputPath = destination.toString()+"/"+fileName+"."+ext;

        List<String> filter = new ArrayList<>();
        List<String> command = new ArrayList<>();
        command.add("-y");
        List<String> audioList = new ArrayList<>();

        audioList.add(firstPath);
        audioList.add(secondPath);

        StringBuffer concatAudio = new StringBuffer();

        for (int i = 0; i < audioList.size(); i++) {
            filter.add("-i");
            filter.add(audioList.get(i));

            // [i:0] selects stream 0 of input i, so the filter joins the first stream of each part
            // in list order.
            concatAudio.append("[" + i + ":0]");
        }

        filter.add("-filter_complex");
        // v=0:a=1 tells the concat filter to produce one audio stream and no video. -map then
        // writes only that labelled stream.
        filter.add(concatAudio.toString() + "concat=n=" + audioList.size() + ":v=0:a=1[out]");
        filter.add("-map");
        filter.add("[out]");

        command.addAll(filter);
        command.add("-vn");
        // -map_metadata -1 drops the inputs' global metadata, and -vn drops any video stream from
        // the output.
        command.add("-map_metadata");
        command.add("-1");
        command.add(outputPath);

        return command.toArray(new String[0]);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Nothing loads and the ad area is hidden when ads were removed or the device is offline. EEA
     * users go through the consent process until consent is recorded. After that, and for everyone
     * else, ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is set.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER",false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    }else
                    {
                        eu_consent_Class.DoConsentProcess(AudioRemovePartActivity.this,this);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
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
     * Hides the whole ad container so its space collapses.
     */
    private void Hide_Ad_Layout(){
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    private void LoadAd(){
        try{
            // The "npa" = "1" extra asks AdMob for non-personalized ads. It is attached only when
            // SHOW_NON_PERSONALIZE_ADS is set.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false))
            {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }else
            {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);

            LoadUnifiedNativeAd();

            // The interstitial is only loaded here. ShowInterstitialAd shows it later, and closing
            // it continues through BackScreen.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);


            admob_interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Requests one unified native ad and puts it into native_ad_layout when it arrives. Load
     * failures are only logged.
     */
    private void LoadUnifiedNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                FrameLayout adFrame = findViewById(R.id.native_ad_layout);
                // Inflated with a null parent because it is added to adFrame by hand just below,
                // replacing any earlier ad view.
                @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                adFrame.removeAllViews();
                adFrame.addView(adView);
            }
        });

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

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the ad view and fills it. The ad is kept in unified_native_ad
     * so onPause and onDestroy can destroy it.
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

        View adAppIconView =adView.findViewById(R.id.ad_app_icon);
        View adHeaderView = adView.findViewById(R.id.ad_headline);
        View adBodyView = adView.findViewById(R.id.ad_body);
        View adStarsView =adView.findViewById(R.id.ad_stars);
        View adPriceView = adView.findViewById(R.id.ad_price);
        View adStoreView = adView.findViewById(R.id.ad_store);
        View adAdvertiserView = adView.findViewById(R.id.ad_advertiser);
        View adCallToActionView = adView.findViewById(R.id.ad_call_to_action);
        adView.setIconView(adAppIconView);
        adView.setHeadlineView(adHeaderView);
        adView.setBodyView(adBodyView);
        adView.setStarRatingView(adStarsView);
        adView.setPriceView(adPriceView);
        adView.setStoreView(adStoreView);
        adView.setAdvertiserView(adAdvertiserView);
        adView.setCallToActionView(adCallToActionView);
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        ((TextView) adHeaderView).setText(nativeAd.getHeadline());
        ((TextView) adBodyView).setText(nativeAd.getBody());
        ((Button) adCallToActionView).setText(nativeAd.getCallToAction());


        // Optional assets that are null are hidden instead of being shown empty.
        if (nativeAd.getIcon() == null) {
            adAppIconView.setVisibility(View.GONE);
        } else {
            ((ImageView) adAppIconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            adAppIconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adPriceView.setVisibility(View.INVISIBLE);
        } else {
            adPriceView.setVisibility(View.VISIBLE);
            ((TextView) adPriceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStoreView.setVisibility(View.INVISIBLE);
        } else {
            adStoreView.setVisibility(View.VISIBLE);
            ((TextView) adStoreView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adStarsView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStarsView).setRating(nativeAd.getStarRating().floatValue());
            adStarsView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiserView).setText(nativeAd.getAdvertiser());

            adAdvertiserView.setVisibility(View.VISIBLE);
        }
        // After the null checks, body, stars and advertiser are forced visible, and store and
        // price are forced gone, whatever the checks above set.
        adBodyView.setVisibility(View.VISIBLE);
        adStarsView.setVisibility(View.VISIBLE);
        adAdvertiserView.setVisibility(View.VISIBLE);
        adStoreView.setVisibility(View.GONE);
        adPriceView.setVisibility(View.GONE);
        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native ad held by this screen.
        if (unified_native_ad != null) {
            Log.e("Destroy :","Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The native ad is destroyed on every pause. A fresh one is requested through AdMobConsent
        // in onResume.
        if (unified_native_ad != null) {
            Log.e("Pause :","Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // is_back is set to true so BackScreen only closes this screen and does not open
        // MyWorkActivity.
        super.onBackPressed();

        is_back = true;

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
            ShowInterstitialAd();
        }else {
            BackScreen();
        }
    }

    /**
     * Falls back to BackScreen when the interstitial was never created or has not loaded. Either
     * way navigation happens, right away or after the ad closes.
     */
    private void ShowInterstitialAd(){
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            }else {
                BackScreen();
            }
        }else {
            BackScreen();
        }
    }

    /**
     * With is_back set, finishes with no transition animation. Otherwise opens MyWorkActivity with
     * IS_FROM_HOME false and then finishes this screen.
     */
    private  void BackScreen(){
        if (is_back){
            finish();
            overridePendingTransition(0,0);
        }else {
            Intent intent= new Intent(AudioRemovePartActivity.this, MyWorkActivity.class);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }
}
