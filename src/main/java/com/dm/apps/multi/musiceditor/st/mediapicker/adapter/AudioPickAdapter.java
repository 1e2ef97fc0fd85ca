/*
 * Binds audio files into single-pick rows that can also preview the audio. A static MediaPlayer
 * shared by every instance plays one file at a time. previousView remembers the play/pause button
 * pressed last, so its icon can be reset when another row starts playing. Tapping the button
 * starts, stops or switches playback, while tapping elsewhere on the row reports the file as
 * selected to the OnSelectStateListener. Each position gets its own view type, so a holder stays
 * tied to one row and the previousView comparison during binding matches the right row.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;

import java.io.IOException;
import java.util.ArrayList;

public class AudioPickAdapter extends BaseAdapter<AudioFile, AudioPickAdapter.AudioPickViewHolder> {
    private int mCurrentNumber = 0;
    private int mMaxNumber;
    /**
     * Play/pause button of the row tapped last. It is null until this adapter's first tap, even
     * when mp is left over from an earlier adapter.
     */
    ImageView previousView;

    /**
     * Static, so playback state is shared by all adapter instances. It stays non-null after
     * stopSong, which only resets the player.
     */
    public static MediaPlayer mp;

    public AudioPickAdapter(Context context, ArrayList<AudioFile> dataSet, int maxNumber) {
        super(context, dataSet);
        this.mMaxNumber = maxNumber;
    }

    public AudioPickAdapter(Context context, int maxNumber) {
        this(context, new ArrayList<AudioFile>(), maxNumber);
    }

    @Override
    public AudioPickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vw_layout_item_audio_pick, parent, false);
        return new AudioPickViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioPickViewHolder holder, int position) {

        AudioFile audioFile = mList.get(position);
        String path = audioFile.getPath();

        holder.mTvTitle.setText(audioFile.getName());
        holder.mTvDuration.setText(Util.getDurationString(audioFile.getDuration()));
        holder.mTvSize.setText(Util.getFileSize(audioFile.getSize()));
        holder.mTvFormat.setText(path.substring(path.lastIndexOf(".") + 1));


        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try{
            metaRetriever.setDataSource(path);
            byte[] art = metaRetriever.getEmbeddedPicture();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bm = BitmapFactory.decodeByteArray(art, 0, art.length, options);
            holder.ic_audio.setImageBitmap(bm);
        }catch (Exception e){
            e.toString();
            holder.ic_audio.setImageResource(R.drawable.ic_default_art);
        }
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On rebinding, only the remembered button is redrawn, showing pause or play depending on
        // whether mp is still playing.
        if (previousView != null){
            if (holder.img_play_pause == previousView){
                if (mp.isPlaying()){
                    holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                }else{
                    holder.img_play_pause.setImageResource(R.drawable.ic_item_play);
                }
            }
        }

        // Click listener
        holder.img_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = mList.get(holder.getAdapterPosition()).getPath();
                try{
                    // On the very first tap there is nothing to stop, so this file starts playing
                    // and its button is remembered.
                    if (mp == null) {
                        holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                        playSong(path);
                        previousView = (ImageView) view;
                    }else{
                        // Tapping a different row first returns the old row's button to the play
                        // icon, if this adapter has one (mp may come from an earlier adapter).
                        if (previousView != null && view != previousView) {
                            previousView.setImageResource(R.drawable.ic_item_play);
                        }
                        // If audio is playing, it is stopped. A tap on the same row leaves
                        // playback stopped, while a tap on another row starts the new file. If
                        // nothing is playing, any tap starts the file from the beginning.
                        if (mp.isPlaying()) {
                            holder.img_play_pause.setImageResource(R.drawable.ic_item_play);
                            stopSong();
                            //Condition for different view then play from start
                            if (view != previousView){
                                holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                                playSong(path);
                            }
                        } else {
                            holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                            playSong(path);
                        }
                        previousView = (ImageView) view;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Every row tap counts as a pick and is always reported as selected; there is
                    // no deselect here.
                    mCurrentNumber++;
                    if (mListener != null)
                        mListener.OnSelectStateChanged(true, mList.get(holder.getAdapterPosition()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases the previous MediaPlayer, if any, then creates a new one on every call and prepares
     * it asynchronously; start runs in onPrepared once preparation finishes. If setDataSource
     * throws an IOException, mp is left pointing at the new, unprepared player.
     */
    public void playSong(String path) {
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
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * stop followed by reset returns the player to its idle state. mp is not cleared, so later
     * taps take the non-null branch and call playSong again.
     */
    public void stopSong() {
        mp.stop();
        mp.reset();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Check if up to max
     *
     * @return boolean
     */
    public boolean isUpToMax() {
        return mCurrentNumber >= mMaxNumber;
    }

    public void setCurrentNumber(int currentNumber) {
        mCurrentNumber = currentNumber;
    }

    /**
     * Audio pick view holder
     */
    class AudioPickViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView mTvDuration;
        private TextView mTvSize;
        private TextView mTvFormat;
        private ImageView img_play_pause;
        private ImageView ic_audio;

        public AudioPickViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_audio_title);
            mTvDuration = view.findViewById(R.id.tv_duration);
            mTvSize = view.findViewById(R.id.tv_size);
            mTvFormat = view.findViewById(R.id.tv_format);
            img_play_pause = view.findViewById(R.id.img_play_pause);
            ic_audio = view.findViewById(R.id.ic_audio);
        }
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the item id
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
