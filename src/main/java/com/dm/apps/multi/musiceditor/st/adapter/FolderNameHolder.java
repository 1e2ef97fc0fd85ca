/*
 * Holds the folder title TextView of one row, looked up once when the holder is created and bound
 * later by FolderNameAdapter.
 */
package com.dm.apps.multi.musiceditor.st.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;

public class FolderNameHolder extends RecyclerView.ViewHolder {

    TextView tv_folder_title;

    public FolderNameHolder(View itemView) {
        super(itemView);
        try {
            tv_folder_title = itemView.findViewById(R.id.tv_folder_title);
        } catch (Exception e) {
            e.toString();
        }
    }
}
