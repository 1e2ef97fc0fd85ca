/*
 * Lists audio files from a File array with title, length, size, extension and cover art, plus a
 * play/pause button and a share button. Each bind opens the file twice: once in getAudioLength for
 * the duration and once more for the art. Playback uses one static MediaPlayer shared by all
 * instances, and previousView holds the last tapped button so its icon can be reset, following the
 * same toggle pattern as DraggableExampleItemAdapter. Sharing passes the file out as a
 * FileProvider content URI with a temporary read grant.
 */
package com.dm.apps.multi.musiceditor.st.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;

import java.io.File;
import java.io.IOException;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkHolder> {

    private File[] fileList;
    private Context context;

    /**
     * Static and shared by all instances; it stays null until the first playSong.
     */
    public static MediaPlayer mp;
    /**
     * Button of the row tapped last, or null before any tap.
     */
    ImageView previousView;

    public MyWorkAdapter(Context context, File[] list) {
        this.fileList = list;
        this.context = context;
    }

    @Override
    public MyWorkHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null root, the root's layout params are not resolved against the RecyclerView.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mywork_list, null);
        return new MyWorkHolder(view);
    }

    @Override
    public void onBindViewHolder(MyWorkHolder holder, final int position) {
        // If any step throws, e.g. getAudioLength on a file without duration metadata, the rest of
        // the row is left unbound and its click listeners are not set.
        try {
            final String path = fileList[position].getPath();
            String name = fileList[position].getName();

            holder.mTvTitle.setText(name);
            // getAudioLength returns milliseconds, which Util.getDurationString formats.
            holder.mTvDuration.setText(Util.getDurationString(getAudioLength(path)));
            holder.mTvSize.setText(Util.getFileSize(fileList[position].length()));
            // Text after the last dot, e.g. "mix.mp3" gives "mp3"; with no dot the whole path is
            // shown.
            holder.mTvFormat.setText(path.substring(path.lastIndexOf(".") + 1));

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // A file without a picture gives null data, and data.length then throws, so the
            // default art is shown.
            try {
                mmr.setDataSource(path);
                byte[] data = mmr.getEmbeddedPicture();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half the width and height, a quarter of the pixels.
                options.inSampleSize = 2;
                Bitmap bitmap1 = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                holder.ic_audio.setImageBitmap(bitmap1);
            } catch (Exception e) {
                e.toString();
                holder.ic_audio.setImageResource(R.drawable.ic_default_art);
            }
            // Sits in its own try because release declares IOException; the retriever is released
            // whether or not the art decoded.
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Same cases as the draggable list: no player yet starts this file; tapping the
            // playing row stops it; tapping another row while one plays resets the old icon, stops
            // it and starts this file; if nothing is playing, this file starts.
            holder.img_play_pause.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The index is captured at bind time; fileList is not changed after
                    // construction in this class.
                    String path = fileList[position].getPath();
                    try {
                        if (mp == null) {
                            holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                            playSong(path);
                            previousView = (ImageView) v;
                        } else {
                            // The null check allows for a player that already exists, since mp is
                            // static and shared, while this instance has not yet recorded a tap.
                            if (previousView != null && v != previousView) {
                                previousView.setImageResource(R.drawable.ic_item_play);
                            }
                            if (mp.isPlaying()) {
                                holder.img_play_pause.setImageResource(R.drawable.ic_item_play);
                                stopSong();
                                if (v != previousView) {
                                    holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                                    playSong(path);
                                }
                            } else {
                                holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                                playSong(path);
                            }
                            previousView = (ImageView) v;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The authority is the package name plus ".fileprovider" and must match a
                    // provider declared for the app; FileProvider throws IllegalArgumentException
                    // for files outside its configured paths.
                    Uri songUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileList[position]);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,songUri);
                    // Without the grant, the app chosen from the chooser could not open the
                    // content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                }
            });

        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public int getItemCount() {
        return fileList.length;
    }

    /**
     * Releases any current player, then builds a new one and prepares it asynchronously; playback
     * begins only in onPrepared. An IOException from setDataSource is caught and leaves mp
     * unprepared.
     */
    public void playSong(String path){
        try {
            if (mp != null) {
                mp.release();
            }
            mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null mp; after reset the player is idle and needs a new data source before it
     * can play again.
     */
    public void stopSong(){
        mp.stop();
        mp.reset();
    }

    /**
     * METADATA_KEY_DURATION is a string in milliseconds, e.g. "183000" gives 183000. A missing key
     * gives null and parseInt throws; a bad path makes setDataSource throw. Both errors reach the
     * try in onBindViewHolder.
     */
    private int getAudioLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
