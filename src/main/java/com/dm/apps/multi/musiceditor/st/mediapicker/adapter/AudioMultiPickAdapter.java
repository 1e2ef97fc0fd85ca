/*
 * Binds audio files into multi-select rows that show title, duration, size, extension and embedded
 * cover art, and lets the user toggle rows on and off. Each click flips the row's selected state,
 * writes it back to the AudioFile in the shared list and reports it to the OnSelectStateListener
 * inherited from BaseAdapter. A running count of selected rows is checked against the maximum.
 * Callers that restore earlier selections should seed that count through setCurrentNumber before
 * the user starts clicking.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.ToastUtil;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;

import java.io.IOException;
import java.util.ArrayList;

public class AudioMultiPickAdapter extends BaseAdapter<AudioFile, AudioMultiPickAdapter.AudioPickViewHolder> {
    /**
     * Number of rows currently selected. It changes only through clicks or when setCurrentNumber
     * replaces it.
     */
    private int mCurrentNumber = 0;
    /**
     * Upper bound on selections, given at construction. It is compared with >=, so a maximum of 3
     * allows exactly three selected rows.
     */
    private int mMaxNumber;

    public AudioMultiPickAdapter(Context context, ArrayList<AudioFile> dataSet, int maxNumber) {
        super(context, dataSet);
        this.mMaxNumber = maxNumber;
    }

    public AudioMultiPickAdapter(Context context, int maxNumber) {
        this(context, new ArrayList<AudioFile>(), maxNumber);
    }

    @Override
    public AudioPickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vw_layout_item_audio_multi_pick, parent, false);
        return new AudioPickViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioPickViewHolder holder, int position) {

        AudioFile audioFile = mList.get(position);
        String path = audioFile.getPath();

        holder.mTvTitle.setText(audioFile.getName());
        holder.mTvDuration.setText(Util.getDurationString(audioFile.getDuration()));
        holder.mTvSize.setText(Util.getFileSize(audioFile.getSize()));
        // The text after the path's last dot serves as the format label, so "/music/song.mp3"
        // shows "mp3" and "/music/song.flac" shows "flac".
        holder.mTvFormat.setText(path.substring(path.lastIndexOf(".") + 1));

        // Decodes the file's embedded picture at half width and height (inSampleSize 2). When the
        // file has no picture, getEmbeddedPicture returns null and art.length throws, so the catch
        // shows the default artwork instead. The retriever is released either way.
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

        // Show selected icon
        holder.mTvDuration.setText(Util.getDurationString(audioFile.getDuration()));
        // Selection is read from the AudioFile rather than from the recycled view, so a reused
        // holder shows the state of the item it is now bound to.
        if (audioFile.isSelected()) {
            holder.itemView.setSelected(true);
            holder.mCbx.setBackgroundResource(R.drawable.round_corner_orange_bg);
            holder.mCbx.setImageResource(R.drawable.ic_done_white);
        } else {
            holder.itemView.setSelected(false);
            holder.mCbx.setBackgroundResource(R.drawable.round_corner_white_border_bg);
        }

        // Click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Up to max
                    if (!view.isSelected() && isUpToMax()) {
                        ToastUtil.getInstance(mContext).showToast(R.string.vw_up_to_max);
                        return;
                    }

                    // Update selected state
                    if (view.isSelected()) {
                        holder.itemView.setSelected(false);
                        holder.mCbx.setBackgroundResource(R.drawable.round_corner_white_border_bg);
                        mCurrentNumber--;
                    } else {
                        holder.itemView.setSelected(true);
                        holder.mCbx.setBackgroundResource(R.drawable.round_corner_orange_bg);
                        holder.mCbx.setImageResource(R.drawable.ic_done_white);
                        mCurrentNumber++;
                    }

                    // Notify visual state changed
                    mList.get(holder.getAdapterPosition()).setSelected(holder.itemView.isSelected());
                    if (mListener != null)
                        mListener.OnSelectStateChanged(holder.itemView.isSelected(), mList.get(holder.getAdapterPosition()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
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

    /**
     * Lets the caller set the count, for example to the number of items already picked, so that
     * isUpToMax stays accurate.
     */
    public void setCurrentNumber(int currentNumber) {
        mCurrentNumber = currentNumber;
    }

    /**
     * Audio pick view holder
     */
    class AudioPickViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView mTvDuration;
        private ImageView mCbx;
        private TextView mTvSize;
        private TextView mTvFormat;
        private ImageView ic_audio;

        public AudioPickViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_audio_title);
            mTvDuration = view.findViewById(R.id.tv_duration);
            mCbx = view.findViewById(R.id.cbx);
            mTvSize = view.findViewById(R.id.tv_size);
            mTvFormat = view.findViewById(R.id.tv_format);
            ic_audio = view.findViewById(R.id.ic_audio);
        }
    }
}
