/*
 * Caches the icon and the two text views of one option row for OptionListAdapter.
 */
package com.dm.apps.multi.musiceditor.st.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;

public class OptionListHolder extends RecyclerView.ViewHolder {
    /**
     * Public, and filled by ImageLoader.displayImage in the adapter; the two text fields are
     * package-private and are set only by the adapter in this package.
     */
    public ImageView img_opt_icon;
    TextView txt_opt_name1;
    TextView txt_opt_name2;

    public OptionListHolder(View itemView) {
        super(itemView);
        try {
            img_opt_icon = itemView.findViewById(R.id.img_opt_icon);
            txt_opt_name1 = itemView.findViewById(R.id.txt_opt_name1);
            txt_opt_name2 = itemView.findViewById(R.id.txt_opt_name2);
        } catch (Exception e) {
            e.toString();
        }
    }
}
