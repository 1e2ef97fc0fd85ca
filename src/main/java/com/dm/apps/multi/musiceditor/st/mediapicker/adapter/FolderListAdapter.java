/*
 * Lists directories by name and passes the tapped Directory to a FolderListListener.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.Directory;

import java.util.ArrayList;

/**
 * Folder list adapter
 */
public class FolderListAdapter extends BaseAdapter<Directory, FolderListAdapter.FolderListViewHolder> {
    /**
     * This field hides BaseAdapter's mListener. Clicks here go only to the listener set with
     * setListener, and a listener passed to setOnSelectStateListener is never called by this
     * adapter.
     */
    private FolderListListener mListener;

    public FolderListAdapter(Context context, ArrayList<Directory> dataSet) {
        super(context, dataSet);
    }

    @Override
    public FolderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vw_layout_item_folder_list, parent, false);
        return new FolderListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderListViewHolder holder, int position) {
        holder.mTvTitle.setText(mList.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored. The directory is looked up by
                // getAdapterPosition at click time, so it matches the row even after the list
                // changes.
                if (mListener != null)
                    mListener.onFolderListClick(mList.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setListener(FolderListListener listener) {
        this.mListener = listener;
    }

    public interface FolderListListener {
        void onFolderListClick(Directory directory);
    }

    /**
     * Folder list view holder
     */
    class FolderListViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;

        public FolderListViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_folder_title);
        }
    }
}
