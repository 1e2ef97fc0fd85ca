/*
 * Lists folders from a File array as rows showing File.getName(), and passes the tapped row's
 * index to a listener set through setListener. The row count is the array length, so the array
 * must be non-null before the RecyclerView lays out.
 */
package com.dm.apps.multi.musiceditor.st.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;

import java.io.File;

public class FolderNameAdapter extends RecyclerView.Adapter<FolderNameHolder> {
    /**
     * Must be set before the first tap, because the click handler calls it directly.
     */
    private OnItemListener mListener;
    private File[] nameList;
    private Context context;

    public FolderNameAdapter(Context context, File[] list) {
        this.nameList = list;
        this.context = context;
    }

    public void setListener(OnItemListener listener) {
        mListener = listener;
    }

    @Override
    public FolderNameHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null root, the item layout's root layout params are not resolved against the
        // RecyclerView.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vw_layout_item_folder_list, null);
        return new FolderNameHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderNameHolder holder, final int position) {
        try {
            String name = nameList[position].getName();
            holder.tv_folder_title.setText(name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is captured at bind time; the caller maps it back to its own File
                    // array.
                    mListener.onFolderClick(position);
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public int getItemCount() {
        return nameList.length;
    }

    @Override
    public long getItemId(int position) {
        // Both the ID and the view type equal the index, so each row has its own type and its own
        // recycled holder.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Receives only the row index, never the File itself.
     */
    public interface OnItemListener {
        void onFolderClick(int position);
    }
}
