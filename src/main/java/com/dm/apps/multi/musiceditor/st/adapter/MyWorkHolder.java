/*
 * Caches the views of one saved-file row once, so MyWorkAdapter can bind text, cover art and the
 * play and share buttons on every bind without new lookups.
 */
package com.dm.apps.multi.musiceditor.st.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;

public class MyWorkHolder extends RecyclerView.ViewHolder {

    TextView mTvTitle;
    TextView mTvDuration;
    TextView mTvSize;
    TextView mTvFormat;
    ImageView img_play_pause;
    ImageView ic_audio;
    ImageView img_share;

    public MyWorkHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id absent from the layout instead of throwing, so such
        // a field stays null and fails only when the adapter uses it.
        try {
            mTvTitle = itemView.findViewById(R.id.tv_audio_title);
            mTvDuration = itemView.findViewById(R.id.tv_duration);
            mTvSize = itemView.findViewById(R.id.tv_size);
            mTvFormat = itemView.findViewById(R.id.tv_format);
            img_play_pause = itemView.findViewById(R.id.img_play_pause);
            ic_audio = itemView.findViewById(R.id.ic_audio);
            img_share = itemView.findViewById(R.id.img_share);
        } catch (Exception e) {
            e.toString();
        }
    }
}
