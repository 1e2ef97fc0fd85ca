/*
 * Lets the user cut one audio file into two or three pieces at points chosen on seek bars, and
 * writes each piece to a fixed folder on external storage with FFmpeg stream copy. The source
 * path, name, duration and size arrive as intent extras, or are replaced by a pick from
 * PickAudioActivity. findId wires the views and sets default cut points in milliseconds. Saving
 * opens a naming dialog, then runs one FFmpeg command per piece, each started from the previous
 * command's onFinish unless that command failed; all of them share one progress dialog and the
 * split fields. After the last piece of a three-way split, or on back, the AdMob section decides
 * whether an interstitial is shown before leaving.
 */
package com.dm.apps.multi.musiceditor.st;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

/**
 * Holds all split state in plain fields shared by the UI listeners and the FFmpeg callbacks. The
 * callbacks run the pieces one after another, so each step reads these fields after the previous
 * step has changed them.
 */
public class AudioSplitActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for the audio picker and matched again in
     * onActivityResult.
     */
    int PICK_AUDIO = 1;
    LinearLayout lay_change_audio, lay_split_two, lay_split_three;
    ImageView img_back, img_save, img_play;
    TextView txt_audio_path, txt_name, txt_duration, txt_size, txt_split_point, txt_split_point_1, txt_split_point_2;
    /**
     * inputPath, fileName, duration and size describe the current source. fileName1 to fileName3
     * are the editable base names of the pieces. ext is reused as the extension of every output,
     * so the copied streams keep their container type.
     */
    String inputPath, outputPath1, outputPath2, outputPath3, fileName, fileName1, fileName2, fileName3, ext, duration, size;
    /**
     * Folder created in onCreate; every piece is written into it.
     */
    File destination;
    AdRequest banner_adRequest, interstitial_adRequest;
    SeekBar seekbar_split;
    RangeSeekBar seekbar_split_range;
    /**
     * Length of the source in milliseconds, taken from getAudioLength. The last piece of each
     * split reads it as seconds, keeping the fraction.
     */
    int audio_duration;
    /**
     * Cut positions in milliseconds while the user edits them. Each split step divides them by
     * 1000 into locals of the same name, so the fields keep milliseconds for a later save.
     */
    float split_point, split_point1, split_point2;
    /**
     * Progress dialog shared by all FFmpeg steps of one save; ffmpegProcessDialog builds a new one
     * on each save.
     */
    Dialog ffmpegProcessDialog;
    CircleProgressView circleView;
    RadioButton rb_split_two, rb_split_three;
    /**
     * Either "two" or "three". The radio listeners keep it in step with the visible layout, and
     * the save icon uses it to pick saveDialog1 or saveDialog2.
     */
    String splitOption = "two";
    InterstitialAd admob_interstitial;
    RelativeLayout rel_ad_layout;
    /**
     * True when leaving through onBackPressed, false after the last piece of a three-way split.
     * BackScreen reads it to choose between a plain finish and opening MyWorkActivity.
     */
    boolean is_back = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Everything, including super.onCreate, sits in one try. An exception from findId, such as
        // one caused by a missing extra, is only printed, and the screen stays partly wired.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_split);
            // The output folder is the app-name folder plus the split subfolder under the external
            // storage root. mkdirs also creates the parent folder, and its boolean result is not
            // checked.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_split));
            if (!destination.exists()) {
                destination.mkdirs();
            }
            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the source details from the intent and fills the info texts. It then wires the radio
     * pair, both seek controls and the change, back, save and play actions, and sets default cut
     * points from the measured length.
     */
    public void findId() {
        inputPath = getIntent().getStringExtra("FILE_PATH");
        fileName = getIntent().getStringExtra("NAME");
        duration = getIntent().getStringExtra("DURATION");
        size = getIntent().getStringExtra("SIZE");

        // Takes what follows the last dot of the path as the extension, so "/music/song.flac" gives
        // "flac". A null FILE_PATH extra makes this line throw.
        ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

        // Default piece names add a numeric suffix, so "song" becomes "song_01", "song_02" and
        // "song_03". The save dialogs show these names and may replace them.
        fileName1 = fileName + "_01";
        fileName2 = fileName + "_02";
        fileName3 = fileName + "_03";

        txt_audio_path = findViewById(R.id.txt_audio_path);
        txt_name = findViewById(R.id.txt_name);
        txt_duration = findViewById(R.id.txt_duration);
        txt_size = findViewById(R.id.txt_size);

        txt_audio_path.setText(inputPath);
        txt_name.setText(fileName);
        txt_duration.setText(duration);
        txt_size.setText(size);

        lay_split_two = findViewById(R.id.lay_split_two);
        lay_split_three = findViewById(R.id.lay_split_three);

        rb_split_two = findViewById(R.id.rb_split_two);
        rb_split_three = findViewById(R.id.rb_split_three);

        // Two-piece mode is the starting state, matching the initial splitOption value.
        rb_split_two.setChecked(true);

        // The pair is kept exclusive by hand: checking one button calls setChecked(false) on the
        // other, which re-enters that button's else branch and sets the same layout and option
        // again. For example, tapping three runs the three listener, which unchecks two. The two
        // listener's else branch also shows the three-piece layout and sets "three", so both paths
        // agree.
        rb_split_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lay_split_two.setVisibility(View.VISIBLE);
                    lay_split_three.setVisibility(View.GONE);

                    rb_split_three.setChecked(false);

                    splitOption = "two";
                } else {
                    lay_split_three.setVisibility(View.VISIBLE);
                    lay_split_two.setVisibility(View.GONE);

                    splitOption = "three";
                }
            }
        });

        rb_split_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lay_split_three.setVisibility(View.VISIBLE);
                    lay_split_two.setVisibility(View.GONE);

                    rb_split_two.setChecked(false);

                    splitOption = "three";
                } else {
                    lay_split_two.setVisibility(View.VISIBLE);
                    lay_split_three.setVisibility(View.GONE);

                    splitOption = "two";
                }
            }
        });

        // The length comes from the file itself in milliseconds, not from the DURATION extra,
        // which is only used as display text.
        audio_duration = getAudioLength(inputPath);

        txt_split_point = findViewById(R.id.txt_split_point);
        seekbar_split = findViewById(R.id.seekbar_split);

        // The single cut starts in the middle: a 180000 ms file gives 90000, shown through
        // Util.getDurationString.
        split_point = (audio_duration * 0.5f);
        // The bar's units are milliseconds, so its progress can be used directly as the cut point.
        seekbar_split.setMax(audio_duration);
        seekbar_split.setProgress((int) split_point);
        txt_split_point.setText("Split Point : " + Util.getDurationString(((long) split_point)));

        seekbar_split.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including the setProgress calls made in code, updates the field
                // that split_1_of_2 later reads.
                split_point = progress;
                txt_split_point.setText("Split Point : " + Util.getDurationString(((long) split_point)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        txt_split_point_1 = findViewById(R.id.txt_split_point_1);
        txt_split_point_2 = findViewById(R.id.txt_split_point_2);
        seekbar_split_range = findViewById(R.id.seekbar_split_range);

        // The two cuts default to 30% and 70%. A 180000 ms file starts with 54000 and 126000,
        // which makes three pieces of 54, 72 and 54 seconds.
        split_point1 = (audio_duration * 0.3f);
        split_point2 = (audio_duration * 0.7f);

        // The range control spans 0 to the full length in milliseconds, matching the single bar.
        seekbar_split_range.setRange(0, audio_duration);
        seekbar_split_range.setProgress(split_point1, split_point2);

        txt_split_point_1.setText("Split Point 1 : " + Util.getDurationString(((long) split_point1)));
        txt_split_point_2.setText("Split Point 2 : " + Util.getDurationString(((long) split_point2)));

        seekbar_split_range.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The left and right thumb values become the first and second cut. The three-piece
                // commands use split_point2 minus split_point1 as the length of the middle piece.
                split_point1 = leftValue;
                split_point2 = rightValue;

                txt_split_point_1.setText("Split Point 1 : " + Util.getDurationString(((long) split_point1)));
                txt_split_point_2.setText("Split Point 2 : " + Util.getDurationString(((long) split_point2)));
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
                // The picker is limited to one file through MaxNumber, and onActivityResult reads
                // only the first entry of its result list.
                Intent intent1 = new Intent(AudioSplitActivity.this, PickAudioActivity.class);
                intent1.putExtra("IsNeedRecorder", true);
                intent1.putExtra("MaxNumber", 1);
                intent1.putExtra("isNeedFolderList", true);
                startActivityForResult(intent1, PICK_AUDIO);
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
                // splitOption decides which naming dialog opens; both dialogs end in a chain of
                // FFmpeg runs.
                if (splitOption.equalsIgnoreCase("two")) {
                    saveDialog1();
                } else if (splitOption.equalsIgnoreCase("three")) {
                    saveDialog2();
                }
            }
        });

        img_play = findViewById(R.id.img_play);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SimplePlayerDialog keeps its MediaPlayer in the static field mp, which the
                // listeners below release directly.
                SimplePlayerDialog playerDialog = SimplePlayerDialog.getInstance(AudioSplitActivity.this);
                playerDialog.setAudioPath(inputPath);
                playerDialog.setName(fileName);
                playerDialog.setDuration(duration);
                playerDialog.setSize(size);
                playerDialog.setCanceledOnTouchOutside(false);
                playerDialog.show();
                // Cancel and dismiss both release the shared player, but only when it is still
                // playing; a paused or finished player stays in mp.
                playerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
                playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current source and cut points unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_AUDIO) {
                // Result list from the picker; with MaxNumber 1, only index 0 is used.
                ArrayList<AudioFile> audioList = data.getParcelableArrayListExtra("ResultPickAudio");
                inputPath = audioList.get(0).getPath();
                fileName = audioList.get(0).getName();
                duration = Util.getDurationString(audioList.get(0).getDuration());
                size = Util.getFileSize(audioList.get(0).getSize());

                // Everything derived from the old source is rebuilt below, except fileName1 to
                // fileName3, which keep the names built from the first file in findId.
                ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

                txt_audio_path.setText(inputPath);
                txt_name.setText(fileName);
                txt_duration.setText(duration);
                txt_size.setText(size);

                // Cut points are reset to the same 50%, 30% and 70% defaults as in findId, using
                // the new length.
                audio_duration = (int) audioList.get(0).getDuration();

                split_point = (audio_duration * 0.5f);
                seekbar_split.setMax(audio_duration);
                seekbar_split.setProgress((int) split_point);
                txt_split_point.setText("Split Point : " + Util.getDurationString(((long) split_point)));

                split_point1 = (audio_duration * 0.3f);
                split_point2 = (audio_duration * 0.7f);

                seekbar_split_range.setRange(0, audio_duration);
                seekbar_split_range.setProgress(split_point1, split_point2);

                txt_split_point_1.setText("Split Point 1 : " + Util.getDurationString(((long) split_point1)));
                txt_split_point_2.setText("Split Point 2 : " + Util.getDurationString(((long) split_point2)));
            }
        }
    }

    /**
     * Asks MediaMetadataRetriever for METADATA_KEY_DURATION, a string of milliseconds, and parses
     * it once the retriever is released. If the key is absent the string is null, and
     * Integer.parseInt throws NumberFormatException. It is also called on every FFmpeg progress
     * line to get the divisor.
     */
    private int getAudioLength(String audioPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioPath);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(durationStr);
    }

    public void saveDialog1() {
        // Naming dialog for two pieces, prefilled with the current fileName1 and fileName2.
        final Dialog mDialog = new Dialog(AudioSplitActivity.this, R.style.TransparentBackground);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_save_split1);
        mDialog.show();

        final EditText editName1 = mDialog.findViewById(R.id.editName1);
        final EditText editName2 = mDialog.findViewById(R.id.editName2);

        Button bt_save = mDialog.findViewById(R.id.bt_save);
        Button bt_cancel = mDialog.findViewById(R.id.bt_cancel);

        editName1.setText(fileName1);
        editName2.setText(fileName2);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name fields are read after dismiss, while the dialog's views still hold
                // their text. The progress dialog is only built here; the first FFmpeg onStart
                // shows it.
                mDialog.dismiss();
                ffmpegProcessDialog();

                // Names typed here stay in the fields, so a later save offers them again.
                fileName1 = editName1.getText().toString();
                fileName2 = editName2.getText().toString();

                // Starts the two-command chain; split_1_of_2 starts split_2_of_2 from its
                // onFinish.
                split_1_of_2();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Same as saveDialog1, with a third name field and the three-command chain.
     */
    public void saveDialog2() {
        final Dialog mDialog = new Dialog(AudioSplitActivity.this, R.style.TransparentBackground);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_save_split2);
        mDialog.show();

        final EditText editName1 = mDialog.findViewById(R.id.editName1);
        final EditText editName2 = mDialog.findViewById(R.id.editName2);
        final EditText editName3 = mDialog.findViewById(R.id.editName3);

        Button bt_save = mDialog.findViewById(R.id.bt_save);
        Button bt_cancel = mDialog.findViewById(R.id.bt_cancel);

        editName1.setText(fileName1);
        editName2.setText(fileName2);
        editName3.setText(fileName3);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                ffmpegProcessDialog();

                fileName1 = editName1.getText().toString();
                fileName2 = editName2.getText().toString();
                fileName3 = editName3.getText().toString();

                split_1_of_3();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Builds a non-cancellable progress dialog without showing it and keeps its
     * CircleProgressView. Every FFmpeg step shows and dismisses this same instance, and each
     * onProgress writes to circleView.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(AudioSplitActivity.this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);
        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void split_1_of_2() {
        // Output is destination/name.ext, for example ".../song_01.mp3". Using the source
        // extension lets stream copy keep a matching container.
        outputPath1 = destination.toString() + "/" + fileName1 + "." + ext;

        // Split point is converted from milliseconds to seconds
        float split_point = this.split_point / 1000;
        int start = 0;

        String path = outputPath1;

        // -y replaces a piece of the same name. With -ss before -i, FFmpeg seeks the input and
        // output timestamps start at zero, so -to marks the end of this piece. -vn drops any video
        // stream such as embedded cover art, -map_metadata -1 removes global tags, and -c copy
        // copies the audio without re-encoding, so the cut falls on packet boundaries. For a 180 s
        // file the values are 0 and 90.0.
        String[] complexCommand = {"-y", "-ss", String.valueOf(start), "-i", inputPath, "-to", String.valueOf(split_point), "-vn", "-map_metadata", "-1", "-c", "copy", path};
        // execute runs asynchronously and reports through the handler. The next piece is started
        // from onFinish, so the commands of one save run one after another.
        FFmpeg.getInstance(AudioSplitActivity.this).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            boolean is_failed;

            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
                // The dialog built in ffmpegProcessDialog is shown here, once FFmpeg has started.
                ffmpegProcessDialog.show();
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                ffmpegProcessDialog.dismiss();
                if (is_failed) {
                    return;
                }
                // Chains to the second piece once the first command has ended without failing; this
                // step is reached from onFinish, not from onSuccess.
                split_2_of_2();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);

                try {
                    // FFmpeg progress lines carry "time=HH:MM:SS.xx bitrate=..."; the text between
                    // "time=" and " bitrate" is the output time so far.
                    int start = message.indexOf("time=");
                    int end = message.indexOf(" bitrate");

                    if (start != -1 && end != -1) {
                        // Skips the five characters of "time=" so that hms starts at the hour
                        // digits.
                        start = start + 5;
                        String hms = message.substring(start, end);

                        if (hms != "") {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // Prefixing the epoch date and parsing in UTC turns the clock text
                                // into milliseconds, so "00:00:30.00" becomes 30000.
                                Date date = sdf.parse("1970-01-01 " + hms);
                                // Gives a percentage of the whole source: with a 180000 ms source,
                                // 30000 ms of output gives 30000 * 100 / 180000 = 16. The length
                                // is read from the file again on every progress line.
                                int progress_status = (int) date.getTime() * 100 / (getAudioLength(inputPath));

                                circleView.setProgress(progress_status);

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
                Toast.makeText(AudioSplitActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void split_2_of_2() {
        outputPath2 = destination.toString() + "/" + fileName2 + "." + ext;

        String path = outputPath2;
        float split_point = this.split_point / 1000;

        // Seeks to split_point seconds and writes the source's seconds minus split_point. For a
        // 180 s file split at 90.0, both values are 90.0, which gives the second half.
        String[] complexCommand = {"-y", "-ss", String.valueOf(split_point), "-i", inputPath, "-to", String.valueOf(audio_duration / 1000f - split_point), "-vn", "-map_metadata", "-1", "-c", "copy", path};
        FFmpeg.getInstance(AudioSplitActivity.this).execute(complexCommand, new ExecuteBinaryResponseHandler() {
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
                // After the second piece the activity just finishes; no ad is shown and
                // MyWorkActivity is not opened on this path.
                finish();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);
                try {
                    int start = message.indexOf("time=");
                    int end = message.indexOf(" bitrate");

                    if (start != -1 && end != -1) {
                        start = start + 5;
                        String hms = message.substring(start, end);

                        if (hms != "") {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = sdf.parse("1970-01-01 " + hms);
                                // Progress of this piece is measured against the whole source, so
                                // the second half of a 180000 ms file ends near 90000 * 100 /
                                // 180000 = 50 rather than 100.
                                int progress_status = (int) date.getTime() * 100 / (getAudioLength(inputPath));

                                circleView.setProgress(progress_status);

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
                Toast.makeText(AudioSplitActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * First of three chained commands: piece one runs from zero to split_point1. split_2_of_3 and
     * split_3_of_3 follow, each from the previous command's onFinish.
     */
    private void split_1_of_3() {
        outputPath1 = destination.toString() + "/" + fileName1 + "." + ext;

        // Split points are converted from milliseconds to seconds
        float split_point1 = this.split_point1 / 1000;
        // Both points are read into locals here, the fields keep milliseconds; with the defaults
        // on a 180000 ms file the locals are 54.0 and 126.0 seconds.
        float split_point2 = this.split_point2 / 1000;
        int start = 0;

        String path = outputPath1;

        // Writes the first piece, from 0 to 54.0 seconds with the defaults.
        String[] complexCommand = {"-y", "-ss", String.valueOf(start), "-i", inputPath, "-to", String.valueOf(split_point1), "-vn", "-map_metadata", "-1", "-c", "copy", path};

        FFmpeg.getInstance(AudioSplitActivity.this).execute(complexCommand, new ExecuteBinaryResponseHandler() {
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
                // Starts the middle piece only after the first command has ended without failing.
                split_2_of_3();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);
                try {
                    int start = message.indexOf("time=");
                    int end = message.indexOf(" bitrate");

                    if (start != -1 && end != -1) {
                        start = start + 5;
                        String hms = message.substring(start, end);

                        if (hms != "") {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = sdf.parse("1970-01-01 " + hms);
                                // With default cuts, the first piece reaches about 54000 * 100 /
                                // 180000 = 30 on the progress circle.
                                int progress_status = (int) date.getTime() * 100 / (getAudioLength(inputPath));

                                circleView.setProgress(progress_status);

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
                Toast.makeText(AudioSplitActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void split_2_of_3() {
        // Middle piece, written under fileName2 with the source extension.
        outputPath2 = destination.toString() + "/" + fileName2 + "." + ext;

        String path = outputPath2;
        float split_point1 = this.split_point1 / 1000;
        float split_point2 = this.split_point2 / 1000;

        // Starts at split_point1 and runs for split_point2 minus split_point1 seconds. With the
        // defaults the values are 54.0 and 72.0, ending at 126.
        String[] complexCommand = {"-y", "-ss", String.valueOf(split_point1), "-i", inputPath, "-to", String.valueOf(split_point2 - split_point1), "-vn", "-map_metadata", "-1", "-c", "copy", path};
        FFmpeg.getInstance(AudioSplitActivity.this).execute(complexCommand, new ExecuteBinaryResponseHandler() {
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
                // The last piece starts once the middle command has ended without failing.
                split_3_of_3();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", "Success");
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);
                try {
                    int start = message.indexOf("time=");
                    int end = message.indexOf(" bitrate");

                    if (start != -1 && end != -1) {
                        start = start + 5;
                        String hms = message.substring(start, end);

                        if (hms != "") {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = sdf.parse("1970-01-01 " + hms);
                                // The 72 s middle piece ends near 72000 * 100 / 180000 = 40 on the
                                // circle.
                                int progress_status = (int) date.getTime() * 100 / (getAudioLength(inputPath));

                                circleView.setProgress(progress_status);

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
                Toast.makeText(AudioSplitActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void split_3_of_3() {
        outputPath3 = destination.toString() + "/" + fileName3 + "." + ext;

        String path = outputPath3;
        float split_point2 = this.split_point2 / 1000;

        // Starts at split_point2 and runs to the end of the source: with the defaults, 126.0 and
        // 180 - 126.0 = 54.0 seconds.
        String[] complexCommand = {"-y", "-ss", String.valueOf(split_point2), "-i", inputPath, "-to", String.valueOf(audio_duration / 1000f - split_point2), "-vn", "-map_metadata", "-1", "-c", "copy", path};
        FFmpeg.getInstance(AudioSplitActivity.this).execute(complexCommand, new ExecuteBinaryResponseHandler() {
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
                // Marks this exit as a completed split, so BackScreen opens MyWorkActivity instead
                // of plainly finishing.
                is_back = false;
                // With ads enabled, the interstitial is offered first and its onAdClosed calls
                // BackScreen; otherwise the screen navigates straight away.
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

                    int start = message.indexOf("time=");
                    int end = message.indexOf(" bitrate");

                    if (start != -1 && end != -1) {
                        start = start + 5;
                        String hms = message.substring(start, end);

                        if (hms != "") {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = sdf.parse("1970-01-01 " + hms);
                                // The 54 s third piece ends near 54000 * 100 / 180000 = 30 on the
                                // circle.
                                int progress_status = (int) date.getTime() * 100 / (getAudioLength(inputPath));

                                circleView.setProgress(progress_status);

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
                Toast.makeText(AudioSplitActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //<editor-fold defaultstate="collapsed" desc="Admob Ad Integration">
    @Override
    public void onResume() {
        // Consent checks and ad loading run on every resume. Any exception is caught and its text
        // discarded.
        try {
            super.onResume();
            // onResume already runs on the UI thread, so runOnUiThread executes AdMobConsent
            // immediately.
            AudioSplitActivity.this.runOnUiThread(new Runnable() {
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
     * Decides whether ads load. REMOVE_ADS, or no connection, hides the ad area. EEA users without
     * ADS_CONSENT_SET go to eu_consent_Class.DoConsentProcess. Everyone else loads ads only when
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; otherwise the area is hidden.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            //NON_GOOGLE_PLAY_USERS
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, this);
                    }
                } else {
                    //RoW USER
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        //NON_GOOGLE_PLAY_USERS
                        Hide_Ad_Layout();
                    }
                }
            } else {
                //INTERNET NOT AVAILABLE
                Hide_Ad_Layout();
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    /**
     * Looks up ad_layout each time and sets it to GONE, so it takes no space.
     */
    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds the banner and interstitial requests, adds an adaptive banner to ad_layout, and
     * starts loading an interstitial whose close handler leaves the screen through BackScreen.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The AdMob "npa" extra set to "1" requests non-personalized ads; it is attached only
            // when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();

                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // A new AdView is created each time this runs and replaces the earlier one, so however
            // often the screen resumes, ad_layout holds one banner.
            AdView admob_banner_ad = new AdView(this);
            admob_banner_ad.setAdSize(getAdSize());
            admob_banner_ad.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admob_banner_ad.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(admob_banner_ad, params);

            // Replaces any earlier interstitial; ShowInterstitialAd shows it only once isLoaded
            // reports true.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                // Closing the interstitial is what finally leaves the screen, both after a
                // three-way split and after back.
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
     * Adaptive banner width in dp is the screen width in pixels divided by density: 1080 px at
     * density 3.0 gives 360.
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

    /**
     * super.onBackPressed runs first and by default finishes the activity. is_back is then set, so
     * BackScreen takes the plain-finish branch.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        is_back = true;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Shows the interstitial only if one was created and has loaded. Otherwise it leaves at once
     * through BackScreen and does not wait for an ad that is not ready.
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
     * Single exit point for the screen. Back leaves with finish and no transition animation, while
     * a finished three-way split opens MyWorkActivity with IS_FROM_HOME false and closes this
     * screen.
     */
    private void BackScreen() {
        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(AudioSplitActivity.this, MyWorkActivity.class);
            intent.putExtra("IS_FROM_HOME", false);
            startActivity(intent);
            finish();
        }
    }
    //</editor-fold>
}
