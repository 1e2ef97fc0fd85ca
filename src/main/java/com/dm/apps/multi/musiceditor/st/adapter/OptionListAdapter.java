/*
 * Shows a menu of options, each built from the same index of three parallel arrays: an icon name
 * under the app's assets and two lines of text. Taps go to a listener as the row index. Icons load
 * through Universal Image Loader, which the constructor initializes with a default configuration.
 * The row count comes from iconList, so both name arrays need at least as many entries; a shorter
 * one makes the bind throw, and the catch leaves that row's text partly unset.
 */
package com.dm.apps.multi.musiceditor.st.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class OptionListAdapter extends RecyclerView.Adapter<OptionListHolder> {
    /**
     * Display size in pixels, read once at construction.
     */
    int screenHeight, screenWidth;
    private Context context;

    private String[] iconList;
    private String[] nameList1, nameList2;

    private OnItemListener mListener;
    ImageLoader imageLoader;

    public OptionListAdapter(Context context, String[] iconList, String[] nameList1, String[] nameList2) {
        this.iconList = iconList;
        this.nameList1 = nameList1;
        this.nameList2 = nameList2;
        this.context = context;

        // A process-wide singleton, initialized here with a configuration built from this context.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        imageLoader.init(config);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setListener(OnItemListener listener) {
        mListener = listener;
    }

    @Override
    public OptionListHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null root, the item layout's root layout params are not applied against the
        // RecyclerView.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option, null);
        return new OptionListHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionListHolder holder, final int position) {
        try {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener must be set before the first tap; the index is the one captured at
                    // bind time.
                    mListener.onClick(position);
                }
            });
            imageLoader.displayImage("assets://option_icon/" + iconList[position], holder.img_opt_icon);
            holder.txt_opt_name1.setText(nameList1[position]);
            holder.txt_opt_name2.setText(nameList2[position]);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public int getItemCount() {
        // iconList sets the row count; the name arrays are only indexed and never counted.
        return iconList.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Receives the tapped row's index, which matches the index into all three arrays.
     */
    public interface OnItemListener {
        void onClick(int position);
    }
}
