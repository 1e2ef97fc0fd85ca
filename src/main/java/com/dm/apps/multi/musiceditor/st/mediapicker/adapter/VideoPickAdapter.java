/*
 * Binds video files into pick rows that show title, duration, size, extension and a thumbnail
 * taken from near the start of the video. The title is measured against the screen width to choose
 * between one and two lines. Tapping a row raises the pick count and reports the VideoFile as
 * selected to the OnSelectStateListener.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dm.apps.multi.musiceditor.st.R;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.VideoFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;

public class VideoPickAdapter extends BaseAdapter<VideoFile, VideoPickAdapter.VideoPickViewHolder> {
    private int mCurrentNumber = 0;
    private int mMaxNumber;

    private ImageLoader imageLoader;


    public VideoPickAdapter(Context context, ArrayList<VideoFile> dataSet, int maxNumber) {
        super(context, dataSet);
        this.mMaxNumber = maxNumber;
        // Every new adapter initialises the ImageLoader singleton with a default configuration
        // built from the context.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
    }

    public VideoPickAdapter(Context context, int maxNumber) {
        this(context, new ArrayList<VideoFile>(), maxNumber);
    }

    @Override
    public VideoPickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vw_layout_item_video_pick, parent, false);
        return new VideoPickViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoPickViewHolder holder, int position) {
        VideoFile videoFile = mList.get(position);
        String path = videoFile.getPath();

        holder.mTvTitle.setText(videoFile.getName());
        // measure(0, 0) uses unspecified measure specs, which gives the title's natural
        // single-line width.
        holder.mTvTitle.measure(0, 0);
        // The threshold is the screen width minus dip2px of 120. For example, if the screen is
        // 1080 px and 120 converts to 360 px, a title wider than 720 px gets two lines.
        if (holder.mTvTitle.getMeasuredWidth() > Util.getScreenWidth(mContext) - Util.dip2px(mContext, 120)) {
            holder.mTvTitle.setLines(2);
        } else {
            holder.mTvTitle.setLines(1);
        }


        holder.mTvDuration.setText(Util.getDurationString(videoFile.getDuration()));
        holder.mTvSize.setText(Util.getFileSize(videoFile.getSize()));
        // The text after the path's last dot serves as the format label, so "clip.mp4" shows
        // "mp4" and "clip.webm" shows "webm".
        holder.mTvFormat.setText(path.substring(path.lastIndexOf(".") + 1));
        Uri uri= Uri.parse(path);

        // The frame is read synchronously during binding. getFrameAtTime takes microseconds, so
        // 2000 means 2 ms into the video, and OPTION_PREVIOUS_SYNC picks the nearest sync frame at
        // or before that time.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(mContext, uri);

        BitmapDrawable bitmapDrawable= new BitmapDrawable(mContext.getResources(),media.getFrameAtTime(2000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC));
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Glide loads the already decoded drawable into the thumbnail view.
        Glide.with(holder.itemView.getContext())
                .load(bitmapDrawable)
                .into(holder.ic_video);

        // Click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Every tap counts as a pick and is reported as selected; there is no deselect
                    // here.
                    mCurrentNumber++;
                    if (mListener != null)
                        mListener.OnSelectStateChanged(true, mList.get(holder.getAdapterPosition()));
                } catch (Exception e) {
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

    public void setCurrentNumber(int currentNumber) {
        mCurrentNumber = currentNumber;
    }

    /**
     * Video pick view holder
     */
    class VideoPickViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView mTvDuration;
        private TextView mTvSize;
        private TextView mTvFormat;
        private ImageView ic_video;

        public VideoPickViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_video_title);
            mTvDuration = view.findViewById(R.id.tv_duration);
            mTvSize = view.findViewById(R.id.tv_size);
            mTvFormat = view.findViewById(R.id.tv_format);
            ic_video = view.findViewById(R.id.ic_video);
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
