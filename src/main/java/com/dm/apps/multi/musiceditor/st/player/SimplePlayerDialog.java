/*
 * Plays one audio file in a dialog, showing its embedded album art, title, size and duration, with
 * a play/pause button and a seek bar that follows playback. The constructor inflates the layout
 * and binds the views through create(), so every setter can touch them at once. setAudioPath
 * decodes the art and then starts playback straight away through initializePlayer. From then on a
 * Handler task refreshes the elapsed time and the seek bar each second until onStop cancels it.
 * The player is a static field, so every instance of this class shares whichever player was
 * created most recently.
 */
package com.dm.apps.multi.musiceditor.st.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dm.apps.multi.musiceditor.st.R;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;

import java.io.IOException;

@SuppressWarnings("FieldCanBeLocal")
public class SimplePlayerDialog extends Dialog implements View.OnClickListener {

    /**
     * Replaced by each initializePlayer call, and null until the first one, so onClick, pauseSong,
     * playSong and stopSong must only run after a path has been set.
     */
    public static MediaPlayer mp;
    private ImageView img_play_pause;
    private TextView txt_start_time, txt_end_time;
    private SeekBar seekbar_player;
    private TextView tv_audio_title, tv_size, tv_duration;
    private ImageView img_album_art;
    private Context context;
    private String audioPath;
    private Handler mHandler;
    private Runnable mRunnable;

    @SuppressLint("StaticFieldLeak")
    private static SimplePlayerDialog instance;

    public static SimplePlayerDialog getInstance(@NonNull Context context) {
        if (instance == null) return new SimplePlayerDialog(context);
        else return instance;
    }

    public SimplePlayerDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        create();
    }

    public void create() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_bottom_player, null);
        setContentView(dialogView);

        tv_audio_title = dialogView.findViewById(R.id.tv_audio_title);
        tv_size = dialogView.findViewById(R.id.tv_size);
        tv_duration = dialogView.findViewById(R.id.tv_duration);
        txt_start_time = dialogView.findViewById(R.id.txt_start_time);
        txt_end_time = dialogView.findViewById(R.id.txt_end_time);
        img_album_art = dialogView.findViewById(R.id.img_album_art);
        img_play_pause = dialogView.findViewById(R.id.img_play_pause);
        seekbar_player = dialogView.findViewById(R.id.seekbar_player);

        img_play_pause.setOnClickListener(this);
    }

    /**
     * If the file has no embedded picture, getEmbeddedPicture returns null, and reading
     * rawArt.length throws an exception that the catch absorbs, so the image view keeps whatever
     * it showed before.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this.audioPath);
        try {
            byte[] rawArt = mediaMetadataRetriever.getEmbeddedPicture();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, so 1000x1000 art becomes a 500x500 bitmap
            // with a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap artImg = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, options);
            img_album_art.setImageBitmap(artImg);

        } catch (Exception e) {
            e.toString();
        }
        // The retriever is released whether or not decoding the art succeeded, and before the
        // player opens the same file.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initializePlayer(this.audioPath);
    }

    public void setName(String name) {
        tv_audio_title.setText(name);
    }

    /**
     * The caller passes text that is already formatted, and it is shown both as the total and as
     * the end label, while the elapsed label is reset.
     */
    public void setDuration(String duration) {
        tv_duration.setText(duration);
        txt_start_time.setText("00:00");
        txt_end_time.setText(duration);
    }

    public void setSize(String size) {
        tv_size.setText(size);
    }

    /**
     * Chooses by the player's live state, and the icon then shows the action the next tap will
     * take.
     */
    @Override
    public void onClick(View v) {
        if (mp.isPlaying()) {
            pauseSong();
            img_play_pause.setImageResource(R.drawable.ic_item_play);
        } else {
            playSong();
            img_play_pause.setImageResource(R.drawable.ic_item_pause);
        }
    }

    /**
     * prepare() is synchronous, so the calling thread blocks until the file is ready; on an
     * IOException no ticker or seek listener is set up, and mp holds the unprepared player.
     */
    public void initializePlayer(String filePath) {
        try {
            mp = new MediaPlayer();
            mp.setDataSource(filePath);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepare();
            mp.start();

            img_play_pause.setImageResource(R.drawable.ic_item_pause);

            // The no-argument Handler binds to the calling thread's looper, so this must run on
            // the UI thread for the view updates to be legal.
            mHandler = new Handler();
            // The seek bar works in whole seconds
            seekbar_player.setMax(mp.getDuration() / 1000);
            seekbar_player.setProgress(0);
            // Reposts itself every 1000 ms, even while mp is null, and keeps doing so until onStop
            // removes it; at a position of 75,400 ms it shows that time and sets the bar to 75.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mp != null) {
                        txt_start_time.setText(Util.getDurationString(mp.getCurrentPosition()));
                        int currentSeconds = mp.getCurrentPosition() / 1000;
                        seekbar_player.setProgress(currentSeconds);
                    }
                    mHandler.postDelayed(mRunnable, 1000);

                }
            };
            mHandler.postDelayed(mRunnable, 1000);
            seekbar_player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser check keeps the ticker's own setProgress calls from seeking; a
                    // drag to 75 seeks to 75,000 ms.
                    if (mp != null && fromUser) {
                        mp.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the ticker is cancelled here; the player's state is not changed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public void pauseSong() {
        mp.pause();
    }

    public void playSong() {
        mp.start();
    }

    /**
     * reset returns the player to its idle state, so it needs a new data source and prepare, which
     * initializePlayer provides, before it can play again.
     */
    public void stopSong() {
        mp.stop();
        mp.reset();
    }
}
