/*
 * Shows the static AudioMergeActivity.audioList as rows that can be dragged to reorder, played and
 * removed, through the advrecyclerview draggable adapter contract. Each bind reads one AudioFile
 * from that list and fills in its title, duration, size, file extension and embedded cover art.
 * One static MediaPlayer plays one file at a time, and previousView holds the play button of the
 * row last tapped so its icon can be reset when another row is tapped. A drag may start only when
 * the touch lands on a row's drag handle; onMoveItem then moves the item inside the static list,
 * and every row is rebound when a drag starts and ends.
 */
package com.dm.apps.multi.musiceditor.st.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.AudioMergeActivity;
import com.dm.apps.multi.musiceditor.st.R;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.Util;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.io.IOException;
import java.util.ArrayList;

public class DraggableExampleItemAdapter extends RecyclerView.Adapter<DraggableExampleItemAdapter.MyViewHolder> implements DraggableItemAdapter<DraggableExampleItemAdapter.MyViewHolder> {
    private static final String TAG = "MyDraggableItemAdapter";
    /**
     * Static, so every instance shares it; it stays null until the first playSong, which releases
     * the old player and replaces it each time.
     */
    public static MediaPlayer mp;

    /**
     * Play/pause button of the row tapped last; it is null until the first tap and is compared by
     * identity against recycled row views.
     */
    ImageView previousView;

    /**
     * Caches the row's views once per holder; the base class lets the drag library keep drag state
     * for each row.
     */
    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        private FrameLayout lay_main_row;
        private TextView mTvTitle;
        private TextView mTvDuration;
        private TextView mTvSize;
        private TextView mTvFormat;
        private ImageView img_play_pause;
        private ImageView img_drag_handle;
        private ImageView ic_audio;
        private ImageView img_close;

        public MyViewHolder(View v) {
            super(v);
            lay_main_row = v.findViewById(R.id.lay_main_row);
            mTvTitle = v.findViewById(R.id.tv_audio_title);
            mTvDuration = v.findViewById(R.id.tv_duration);
            mTvSize = v.findViewById(R.id.tv_size);
            mTvFormat = v.findViewById(R.id.tv_format);
            img_play_pause = v.findViewById(R.id.img_play_pause);
            img_drag_handle = v.findViewById(R.id.img_drag_handle);
            ic_audio = v.findViewById(R.id.ic_audio);
            img_close = v.findViewById(R.id.img_close);
        }
    }

    /**
     * Row data comes from the static AudioMergeActivity.audioList, so that list must be filled
     * before the RecyclerView lays out.
     */
    public DraggableExampleItemAdapter(ArrayList<AudioFile> list) {
        // DraggableItemAdapter requires stable ID, and also
        // have to implement the getItemId() method appropriately.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The ID equals the index, so after a move or a removal a row's ID follows its new index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder is reused only for the same
        // index.
        return position;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the root's layout params resolve against
        // the RecyclerView.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_layout_item_draggable, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The position is fixed at bind time; the click listeners read getAdapterPosition instead,
        // because drags can move the row later.
        final AudioFile item = AudioMergeActivity.audioList.get(position);
        final String path = AudioMergeActivity.audioList.get(position).getPath();

        holder.mTvTitle.setText(item.getName());
        holder.mTvDuration.setText(Util.getDurationString(item.getDuration()));
        holder.mTvSize.setText(Util.getFileSize(item.getSize()));
        // Text after the last dot, e.g. "/music/song.mp3" gives "mp3"; with no dot, lastIndexOf is
        // -1 and the whole path is shown.
        holder.mTvFormat.setText(path.substring(path.lastIndexOf(".") + 1));

        // getEmbeddedPicture returns null when the file has no picture, and data.length then
        // throws; that exception, or a failing setDataSource, falls through to the default art.
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            byte[] data = mmr.getEmbeddedPicture();
            mmr.release();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half the width and height, e.g. a 1000x1000 cover
            // becomes 500x500, a quarter of the memory.
            options.inSampleSize = 2;
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            holder.ic_audio.setImageBitmap(bitmap1);
        } catch (Exception e) {
            e.toString();
            holder.ic_audio.setImageResource(R.drawable.ic_default_art);
        }

        // Only the row whose button is remembered has its icon set from the player's state; the
        // icons of other rows are left as they are.
        if ( previousView != null && (holder.img_play_pause == previousView)) {
            if (mp.isPlaying()) {
                holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
            } else {
                holder.img_play_pause.setImageResource(R.drawable.ic_item_play);
            }
        }

        // Tapping with no player yet starts this file. Tapping the same row while it plays stops
        // it. Tapping another row while one plays resets the old row's icon, stops it and starts
        // this file. If nothing is playing, this file starts.
        holder.img_play_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read at click time, so a row moved by a drag plays the file now at its index.
                String path = AudioMergeActivity.audioList.get(holder.getAdapterPosition()).getPath();
                try {
                    if (mp == null) {
                        holder.img_play_pause.setImageResource(R.drawable.ic_item_pause);
                        playSong(path);
                        previousView = (ImageView) v;
                    } else {
                        if (v != previousView) {
                            previousView.setImageResource(R.drawable.ic_item_play);
                        }
                        if (mp.isPlaying()) {
                            holder.img_play_pause.setImageResource(R.drawable.ic_item_play);
                            // After stopSong, isPlaying is false, so the next tap on this row
                            // takes the else branch and starts the file again.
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

        holder.img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item at the row's current index; the full notify rebinds every row,
                // so positions and IDs shift to match.
                AudioMergeActivity.audioList.remove(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return AudioMergeActivity.audioList.size();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Dropping onto the same slot leaves the list unchanged.
        if (fromPosition == toPosition) {
            return;
        }

        // Remove, then insert at the target index. E.g. [A,B,C,D] moving 0 to 2 gives [B,C,D] and
        // then [B,C,A,D], so A ends at index 2.
        final AudioFile item = AudioMergeActivity.audioList.remove(fromPosition);
        AudioMergeActivity.audioList.add(toPosition, item);

    }

    /**
     * x and y arrive relative to the item view; subtracting the container's left/top plus its
     * rounded translation puts them in the container's space, where hitTest compares them with the
     * handle's bounds. E.g. container left 16 and touch x 300 test 284.
     */
    @Override
    public boolean onCheckCanStartDrag(@NonNull MyViewHolder holder, int position, int x, int y) {
        // checks if given x, y coordinates are within the drag handle or not.
        final View containerView = holder.lay_main_row;
        final View dragHandleView = holder.img_drag_handle;

        // Adding 0.5 before the int cast rounds non-negative translations to the nearest pixel,
        // e.g. 2.6 becomes 3.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull MyViewHolder holder, int position) {
        // Null sets no range, so an item may be dragged to any position.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop target is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinding all rows at drag start and end keeps bound positions, IDs and click targets in
        // step with the reordered list.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    /**
     * The old player is released before a new one is built. prepareAsync returns at once and
     * playback starts in onPrepared. An IOException from setDataSource is caught here and leaves
     * mp unprepared; other exceptions reach the caller.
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
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mp to be non-null. reset returns the player to the idle state, so it can play again
     * only after a new data source is set.
     */
    public void stopSong(){
        mp.stop();
        mp.reset();
    }

    /**
     * The view's bounds in its parent's space, shifted by its rounded translation, with all four
     * edges inclusive: with left 0 and right 48, x = 48 counts as a hit.
     */
    public boolean hitTest(View v, int x, int y) {
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }

}
