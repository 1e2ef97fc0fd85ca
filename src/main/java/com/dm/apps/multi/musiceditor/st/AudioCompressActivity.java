/*
 * Lets the user re-encode one audio file with FFmpeg at a chosen channel count, bitrate and sample
 * rate, and writes the result into an app folder on external storage. onCreate makes that folder,
 * then findId reads the starting file from the launching intent and wires radio-style option rows
 * that write the shared fields channel, bitrate and samplerate. Tapping save opens saveDialog,
 * which builds the progress dialog, takes the output name and calls startProcess. The FFmpeg
 * callbacks drive the progress circle and, on success, leave through the interstitial ad or
 * BackScreen. is_back decides whether BackScreen only closes this screen or opens MyWorkActivity,
 * and onResume runs the ad consent and loading chain.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

public class AudioCompressActivity extends AppCompatActivity {

    ImageView img_back, img_save, img_play;
    TextView txt_name, txt_duration, txt_size;
    LinearLayout lay_mono, lay_stereo, lay_change_audio;
    ImageView img_mono, img_stereo;
    
    /**
     * Each bitrate row pairs a tappable layout with a check image; tapping a row highlights it and
     * hides the check images of the other five, so the visible check matches the value held in
     * bitrate.
     */
    LinearLayout lay_32, lay_96, lay_128, lay_192, lay_256, lay_320;
    ImageView img_32, img_96, img_128, img_192, img_256, img_320;
    
    /**
     * Sample-rate rows follow the same pattern as the bitrate rows, with one tappable layout and
     * one check image per rate.
     */
    LinearLayout lay_8000, lay_11025, lay_22050, lay_32000, lay_44100, lay_48000;
    ImageView img_8000, img_11025, img_22050, img_32000, img_44100, img_48000;

    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    /**
     * Stays null until LoadAd runs, and ShowInterstitialAd treats null the same as an ad that has
     * not loaded.
     */
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;

    TextView txt_audio_path;
    /**
     * Created in onCreate; startProcess builds every output path inside this folder.
     */
    File destination;
    /**
     * Describe the current input file and are replaced together when another file is picked; ext
     * is also used as the output extension, so the output keeps the input's container type.
     */
    String inputPath, outputPath, fileName, ext, duration, size;
    CircleProgressView circleView;

    /**
     * Rebuilt on each save by ffmpegProcessDialog; the FFmpeg callbacks in startProcess show and
     * dismiss it.
     */
    Dialog ffmpegProcessDialog;
    /**
     * Defaults used when no option row is tapped: mono, 32000 bits per second and 8000 Hz.
     * PICK_AUDIO is the request code that onActivityResult matches.
     */
    int channel = 1, bitrate = 32000, samplerate = 8000, PICK_AUDIO = 1;
    /**
     * False after a finished save and true after back is pressed; BackScreen reads it to pick its
     * exit.
     */
    boolean is_back = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Any exception here, including one from findId, is only printed, so the screen can be
        // left with only some listeners wired.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_audio_compress);
            // Resolves to the external storage root, then a folder named by the app_name string,
            // then a subfolder named by the folder_audio_compress string.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_audio_compress));
            // mkdirs also creates the missing parent folder; its result is not checked.
            if (!destination.exists()) {
                destination.mkdirs();
            }
            findId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView because every findViewById here looks up views in that layout.
     * Reads the start file from the intent extras and wires every click listener.
     */
    public void findId() {
        inputPath = getIntent().getStringExtra("FILE_PATH");
        fileName = getIntent().getStringExtra("NAME");
        duration = getIntent().getStringExtra("DURATION");
        size = getIntent().getStringExtra("SIZE");
        // Takes everything after the last dot, for example "/sdcard/Music/song.mp3" gives "mp3".
        // With no dot, lastIndexOf returns -1, so the whole path is kept. A missing FILE_PATH
        // extra throws here, and the catch in onCreate absorbs it.
        ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

        txt_audio_path = findViewById(R.id.txt_audio_path);
        txt_name = findViewById(R.id.txt_name);
        txt_duration = findViewById(R.id.txt_duration);
        txt_size = findViewById(R.id.txt_size);
        txt_audio_path.setText(inputPath);
        txt_name.setText(fileName);
        txt_duration.setText(duration);
        txt_size.setText(size);
        lay_mono = findViewById(R.id.lay_mono);
        lay_stereo = findViewById(R.id.lay_stereo);
        img_mono = findViewById(R.id.img_mono);
        img_stereo = findViewById(R.id.img_stereo);

        // The mono and stereo rows act as a two-way radio group; channel is later passed to FFmpeg
        // as the -ac value.
        lay_mono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel = 1;
                lay_mono.setBackgroundResource(R.drawable.radio_selected_bg);
                img_mono.setVisibility(View.VISIBLE);
                lay_stereo.setBackgroundResource(R.drawable.radio_bg);
                img_stereo.setVisibility(View.GONE);
            }
        });
        lay_stereo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel = 2;
                lay_mono.setBackgroundResource(R.drawable.radio_bg);
                img_mono.setVisibility(View.GONE);
                lay_stereo.setBackgroundResource(R.drawable.radio_selected_bg);
                img_stereo.setVisibility(View.VISIBLE);
            }
        });

        lay_32 = findViewById(R.id.lay_32);
        lay_96 = findViewById(R.id.lay_96);
        lay_128 = findViewById(R.id.lay_128);
        lay_192 = findViewById(R.id.lay_192);
        lay_256 = findViewById(R.id.lay_256);
        lay_320 = findViewById(R.id.lay_320);
        img_32 = findViewById(R.id.img_32);
        img_96 = findViewById(R.id.img_96);
        img_128 = findViewById(R.id.img_128);
        img_192 = findViewById(R.id.img_192);
        img_256 = findViewById(R.id.img_256);
        img_320 = findViewById(R.id.img_320);
        
        // Bitrate values are in bits per second and are passed as -ab; for example, the 128 row
        // stores 128000.
        lay_32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate = 32000;
                lay_32.setBackgroundResource(R.drawable.radio_selected_bg);
                img_32.setVisibility(View.VISIBLE);
                lay_96.setBackgroundResource(R.drawable.radio_bg);
                img_96.setVisibility(View.GONE);
                lay_128.setBackgroundResource(R.drawable.radio_bg);
                img_128.setVisibility(View.GONE);
                lay_192.setBackgroundResource(R.drawable.radio_bg);
                img_192.setVisibility(View.GONE);
                lay_256.setBackgroundResource(R.drawable.radio_bg);
                img_256.setVisibility(View.GONE);
                lay_320.setBackgroundResource(R.drawable.radio_bg);
                img_320.setVisibility(View.GONE);
            }
        });
        lay_96.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate = 96000;
                lay_32.setBackgroundResource(R.drawable.radio_bg);
                img_32.setVisibility(View.GONE);
                lay_96.setBackgroundResource(R.drawable.radio_selected_bg);
                img_96.setVisibility(View.VISIBLE);
                lay_128.setBackgroundResource(R.drawable.radio_bg);
                img_128.setVisibility(View.GONE);
                lay_192.setBackgroundResource(R.drawable.radio_bg);
                img_192.setVisibility(View.GONE);
                lay_256.setBackgroundResource(R.drawable.radio_bg);
                img_256.setVisibility(View.GONE);
                lay_320.setBackgroundResource(R.drawable.radio_bg);
                img_320.setVisibility(View.GONE);
            }
        });
        lay_128.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate = 128000;
                lay_32.setBackgroundResource(R.drawable.radio_bg);
                img_32.setVisibility(View.GONE);
                lay_96.setBackgroundResource(R.drawable.radio_bg);
                img_96.setVisibility(View.GONE);
                lay_128.setBackgroundResource(R.drawable.radio_selected_bg);
                img_128.setVisibility(View.VISIBLE);
                lay_192.setBackgroundResource(R.drawable.radio_bg);
                img_192.setVisibility(View.GONE);
                lay_256.setBackgroundResource(R.drawable.radio_bg);
                img_256.setVisibility(View.GONE);
                lay_320.setBackgroundResource(R.drawable.radio_bg);
                img_320.setVisibility(View.GONE);
            }
        });
        lay_192.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate = 192000;
                lay_32.setBackgroundResource(R.drawable.radio_bg);
                img_32.setVisibility(View.GONE);
                lay_96.setBackgroundResource(R.drawable.radio_bg);
                img_96.setVisibility(View.GONE);
                lay_128.setBackgroundResource(R.drawable.radio_bg);
                img_128.setVisibility(View.GONE);
                lay_192.setBackgroundResource(R.drawable.radio_selected_bg);
                img_192.setVisibility(View.VISIBLE);
                lay_256.setBackgroundResource(R.drawable.radio_bg);
                img_256.setVisibility(View.GONE);
                lay_320.setBackgroundResource(R.drawable.radio_bg);
                img_320.setVisibility(View.GONE);
            }
        });
        lay_256.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate = 256000;
                lay_32.setBackgroundResource(R.drawable.radio_bg);
                img_32.setVisibility(View.GONE);
                lay_96.setBackgroundResource(R.drawable.radio_bg);
                img_96.setVisibility(View.GONE);
                lay_128.setBackgroundResource(R.drawable.radio_bg);
                img_128.setVisibility(View.GONE);
                lay_192.setBackgroundResource(R.drawable.radio_bg);
                img_192.setVisibility(View.GONE);
                lay_256.setBackgroundResource(R.drawable.radio_selected_bg);
                img_256.setVisibility(View.VISIBLE);
                lay_320.setBackgroundResource(R.drawable.radio_bg);
                img_320.setVisibility(View.GONE);
            }
        });
        lay_320.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate = 320000;
                lay_32.setBackgroundResource(R.drawable.radio_bg);
                img_32.setVisibility(View.GONE);
                lay_96.setBackgroundResource(R.drawable.radio_bg);
                img_96.setVisibility(View.GONE);
                lay_128.setBackgroundResource(R.drawable.radio_bg);
                img_128.setVisibility(View.GONE);
                lay_192.setBackgroundResource(R.drawable.radio_bg);
                img_192.setVisibility(View.GONE);
                lay_256.setBackgroundResource(R.drawable.radio_bg);
                img_256.setVisibility(View.GONE);
                lay_320.setBackgroundResource(R.drawable.radio_selected_bg);
                img_320.setVisibility(View.VISIBLE);
            }
        });

        lay_8000 = findViewById(R.id.lay_8000);
        lay_11025 = findViewById(R.id.lay_11025);
        lay_22050 = findViewById(R.id.lay_22050);
        lay_32000 = findViewById(R.id.lay_32000);
        lay_44100 = findViewById(R.id.lay_44100);
        lay_48000 = findViewById(R.id.lay_48000);
        img_8000 = findViewById(R.id.img_8000);
        img_11025 = findViewById(R.id.img_11025);
        img_22050 = findViewById(R.id.img_22050);
        img_32000 = findViewById(R.id.img_32000);
        img_44100 = findViewById(R.id.img_44100);
        img_48000 = findViewById(R.id.img_48000);
        // The sample-rate value in hertz is passed to FFmpeg as -ar.
        lay_8000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplerate = 8000;
                lay_8000.setBackgroundResource(R.drawable.radio_selected_bg);
                img_8000.setVisibility(View.VISIBLE);
                lay_11025.setBackgroundResource(R.drawable.radio_bg);
                img_11025.setVisibility(View.GONE);
                lay_22050.setBackgroundResource(R.drawable.radio_bg);
                img_22050.setVisibility(View.GONE);
                lay_32000.setBackgroundResource(R.drawable.radio_bg);
                img_32000.setVisibility(View.GONE);
                lay_44100.setBackgroundResource(R.drawable.radio_bg);
                img_44100.setVisibility(View.GONE);
                lay_48000.setBackgroundResource(R.drawable.radio_bg);
                img_48000.setVisibility(View.GONE);
            }
        });
        lay_11025.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplerate = 11025;
                lay_8000.setBackgroundResource(R.drawable.radio_bg);
                img_8000.setVisibility(View.GONE);
                lay_11025.setBackgroundResource(R.drawable.radio_selected_bg);
                img_11025.setVisibility(View.VISIBLE);
                lay_22050.setBackgroundResource(R.drawable.radio_bg);
                img_22050.setVisibility(View.GONE);
                lay_32000.setBackgroundResource(R.drawable.radio_bg);
                img_32000.setVisibility(View.GONE);
                lay_44100.setBackgroundResource(R.drawable.radio_bg);
                img_44100.setVisibility(View.GONE);
                lay_48000.setBackgroundResource(R.drawable.radio_bg);
                img_48000.setVisibility(View.GONE);
            }
        });
        lay_22050.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplerate = 22050;
                lay_8000.setBackgroundResource(R.drawable.radio_bg);
                img_8000.setVisibility(View.GONE);
                lay_11025.setBackgroundResource(R.drawable.radio_bg);
                img_11025.setVisibility(View.GONE);
                lay_22050.setBackgroundResource(R.drawable.radio_selected_bg);
                img_22050.setVisibility(View.VISIBLE);
                lay_32000.setBackgroundResource(R.drawable.radio_bg);
                img_32000.setVisibility(View.GONE);
                lay_44100.setBackgroundResource(R.drawable.radio_bg);
                img_44100.setVisibility(View.GONE);
                lay_48000.setBackgroundResource(R.drawable.radio_bg);
                img_48000.setVisibility(View.GONE);
            }
        });
        lay_32000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplerate = 32000;
                lay_8000.setBackgroundResource(R.drawable.radio_bg);
                img_8000.setVisibility(View.GONE);
                lay_11025.setBackgroundResource(R.drawable.radio_bg);
                img_11025.setVisibility(View.GONE);
                lay_22050.setBackgroundResource(R.drawable.radio_bg);
                img_22050.setVisibility(View.GONE);
                lay_32000.setBackgroundResource(R.drawable.radio_selected_bg);
                img_32000.setVisibility(View.VISIBLE);
                lay_44100.setBackgroundResource(R.drawable.radio_bg);
                img_44100.setVisibility(View.GONE);
                lay_48000.setBackgroundResource(R.drawable.radio_bg);
                img_48000.setVisibility(View.GONE);
            }
        });
        lay_44100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplerate = 44100;
                lay_8000.setBackgroundResource(R.drawable.radio_bg);
                img_8000.setVisibility(View.GONE);
                lay_11025.setBackgroundResource(R.drawable.radio_bg);
                img_11025.setVisibility(View.GONE);
                lay_22050.setBackgroundResource(R.drawable.radio_bg);
                img_22050.setVisibility(View.GONE);
                lay_32000.setBackgroundResource(R.drawable.radio_bg);
                img_32000.setVisibility(View.GONE);
                lay_44100.setBackgroundResource(R.drawable.radio_selected_bg);
                img_44100.setVisibility(View.VISIBLE);
                lay_48000.setBackgroundResource(R.drawable.radio_bg);
                img_48000.setVisibility(View.GONE);
            }
        });
        lay_48000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplerate = 48000;
                lay_8000.setBackgroundResource(R.drawable.radio_bg);
                img_8000.setVisibility(View.GONE);
                lay_11025.setBackgroundResource(R.drawable.radio_bg);
                img_11025.setVisibility(View.GONE);
                lay_22050.setBackgroundResource(R.drawable.radio_bg);
                img_22050.setVisibility(View.GONE);
                lay_32000.setBackgroundResource(R.drawable.radio_bg);
                img_32000.setVisibility(View.GONE);
                lay_44100.setBackgroundResource(R.drawable.radio_bg);
                img_44100.setVisibility(View.GONE);
                lay_48000.setBackgroundResource(R.drawable.radio_selected_bg);
                img_48000.setVisibility(View.VISIBLE);
            }
        });

        lay_change_audio = findViewById(R.id.lay_change_audio);
        // Asks PickAudioActivity for a replacement file under request code PICK_AUDIO. The chosen
        // channel, bitrate and sample rate are kept when the file changes.
        lay_change_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AudioCompressActivity.this, PickAudioActivity.class);
                intent.putExtra("IsNeedRecorder", true);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", true);
                startActivityForResult(intent, PICK_AUDIO);
            }
        });

        img_back = findViewById(R.id.img_back);
        // Routes through onBackPressed so the back icon takes the same ad-then-finish path as the
        // system back key.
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
        // Previews the current input file, not an encoded output.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimplePlayerDialog dialog = SimplePlayerDialog.getInstance(AudioCompressActivity.this);
                dialog.setAudioPath(inputPath);
                dialog.setName(fileName);
                dialog.setDuration(duration);
                dialog.setSize(size);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Cancel and dismiss both stop the static player, so playback ends whichever way
                // the dialog closes. Only a player that is still playing is stopped and released
                // here. Setting the field to null marks that no player exists any more.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (SimplePlayerDialog.mp != null && SimplePlayerDialog.mp.isPlaying()) {
                            SimplePlayerDialog.mp.stop();
                            SimplePlayerDialog.mp.reset();
                            SimplePlayerDialog.mp.release();
                            SimplePlayerDialog.mp = null;
                        }
                    }
                });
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_AUDIO) {
            // Reads only the first entry. It expects data to be present and the list to hold at
            // least one file.
            ArrayList<AudioFile> mAudioList = data.getParcelableArrayListExtra("ResultPickAudio");
            inputPath = mAudioList.get(0).getPath();
            fileName = mAudioList.get(0).getName();
            // Converts the picked file's raw duration and size with the same Util helpers, so the
            // labels show the same format as the values passed in at launch.
            duration = Util.getDurationString(mAudioList.get(0).getDuration());
            size = Util.getFileSize(mAudioList.get(0).getSize());
            ext = inputPath.substring(inputPath.lastIndexOf(".") + 1);

            txt_audio_path.setText(inputPath);
            txt_name.setText(fileName);
            txt_duration.setText(duration);
            txt_size.setText(size);
        }
    }

    /**
     * Returns the file's duration in milliseconds, read from its media metadata; onProgress uses
     * it as the denominator of the percentage. Integer.parseInt throws NumberFormatException when
     * the metadata has no duration, and the caller's catch handles that.
     */
    private int getAudioLength(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release is in its own try, so a failure there is only logged and the duration is still
        // returned.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }


    /**
     * Shows the name prompt prefilled with the current file name. Encoding starts only from its
     * save button; cancel just closes the prompt.
     */
    public void saveDialog() {
        final Dialog saveDialog = new Dialog(this, R.style.TransparentBackground);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.dialog_save);
        saveDialog.show();

        EditText editName = saveDialog.findViewById(R.id.editName);
        Button bt_save = saveDialog.findViewById(R.id.bt_save);
        Button bt_cancel = saveDialog.findViewById(R.id.bt_cancel);

        // Prefill the name field with the current file name
        editName.setText(fileName);

        bt_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveDialog.dismiss();
                // The progress dialog must exist before startProcess runs, because the FFmpeg
                // callbacks show it and write to circleView.
                ffmpegProcessDialog();
                // The typed text is used as the output file name as it stands; for example, "song"
                // with ext "mp3" becomes song.mp3 in the destination folder.
                fileName = editName.getText().toString();
                startProcess();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
    }

    /**
     * Builds the dialog without showing it; onStart shows it. Because it cannot be cancelled by
     * touch or back, it stays up until onFinish dismisses it.
     */
    public void ffmpegProcessDialog() {
        ffmpegProcessDialog = new Dialog(this, R.style.TransparentBackground);
        ffmpegProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ffmpegProcessDialog.setContentView(R.layout.dialog_progress);
        ffmpegProcessDialog.setCanceledOnTouchOutside(false);
        ffmpegProcessDialog.setCancelable(false);

        circleView = ffmpegProcessDialog.findViewById(R.id.circle_progress);
    }

    private void startProcess() {
        // Example: destination + "/" + "song" + "." + "mp3". An existing file with that name is
        // replaced because the command passes -y.
        outputPath = destination.toString() + "/" + fileName + "." + ext;
        // -y overwrites the output, -i names the input, -ac, -ab and -ar set channels, bitrate and
        // sample rate, -vn drops any video stream such as cover art, and -map_metadata -1 strips
        // the global metadata.
        String[] command = new String[]{"-y", "-i", inputPath, "-ac", String.valueOf(channel), "-ab", String.valueOf(bitrate), "-ar",
                String.valueOf(samplerate), "-vn", "-map_metadata", "-1", outputPath};

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // execute runs FFmpeg in the background and reports back through the callbacks of this
        // handler.
        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            // A new handler is created for each run, so this flag covers only this encode;
            // onFailure sets it and onFinish reads it.
            boolean is_failed;

            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
                ffmpegProcessDialog.show();
            }

            // Runs after both success and failure, so the progress dialog is always dismissed
            // here; only a run without failure goes on.
            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                ffmpegProcessDialog.dismiss();
                if (is_failed) {
                    return;
                }
                // False makes BackScreen open MyWorkActivity rather than only finishing.
                is_back = false;
                    // Unless ads were removed, the interstitial is tried first; closing it, or
                    // failing to show it, leads to BackScreen.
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
                    String startPoint = "time=";
                    String endPoint = " bitrate";
                    int startIndex = message.indexOf(startPoint);
                    int stopIndex = message.indexOf(endPoint);
                    // Lines that lack either marker, such as the header lines, leave the progress
                    // unchanged.
                    if (startIndex != -1 && stopIndex != -1) {
                        // Adds 5, the length of "time=", so the substring starts at the first
                        // digit.
                        startIndex = startIndex + 5;
                        String time = message.substring(startIndex, stopIndex);
                        if (time != "") {
                            try {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                // Parsing on the epoch date in UTC makes getTime return the
                                // elapsed time itself, with no local-zone offset added.
                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date d = formatter.parse("1970-01-01 " + time);
                                int percent = (int) d.getTime() * 100 / getAudioLength(inputPath);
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
                Toast.makeText(AudioCompressActivity.this, R.string.vw_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            runOnUiThread(new Runnable() {
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    private void AdMobConsent() {
        // Ads are hidden when REMOVE_ADS is set or the device is offline. An EEA user without
        // ADS_CONSENT_SET is sent to the consent flow. Otherwise ads load only when
        // GOOGLE_PLAY_STORE_USERS_ONLY is true. For example, an online non-EEA user with that flag
        // false gets the ad layout hidden.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        // just load ads here now
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        // ask for consent here
                        eu_consent_Class.DoConsentProcess(this, this);
                    }
                } else {
                    // just load ads here now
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
        // Looks the container up on each call, because rel_ad_layout may not have been assigned
        // yet.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        // Builds the banner and interstitial requests. When SHOW_NON_PERSONALIZE_ADS is set, both
        // carry the npa=1 extra, which asks the AdMob adapter for non-personalized ads. Each call
        // creates a new banner and a new interstitial.
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            // adaptive_Banner_Ad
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

            AdView admobBannerView = new AdView(this);
            admobBannerView.setAdSize(getAdSize());
            admobBannerView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admobBannerView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clears the container first, so a repeated onResume replaces the banner instead of
            // stacking another one.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(admobBannerView, params);

            // Instantiate Interstitial Ad And Load Interstitial Ad
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            // The listener is set after loadAd is called; only its close callback does any work
            // here.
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
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.75 gives (int) 392.7, which is 392 dp.
     */
    @SuppressWarnings("deprecation")
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixel = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixel / density);
        return AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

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
     * Shows the interstitial only when it exists and has loaded; otherwise it goes straight to
     * BackScreen, so the exit never waits on an ad.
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
     * Has two exits: after back it finishes with no transition animation; after a save it opens
     * MyWorkActivity.
     */
    private void BackScreen() {
        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Passes IS_FROM_HOME false to MyWorkActivity, then finishes so this screen does not
            // stay on the back stack.
            Intent it = new Intent(AudioCompressActivity.this, MyWorkActivity.class);
            it.putExtra("IS_FROM_HOME", false);
            startActivity(it);
            finish();
        }
    }
}
