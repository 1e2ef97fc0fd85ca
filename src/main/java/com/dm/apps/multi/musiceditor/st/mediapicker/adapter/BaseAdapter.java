/*
 * Shared base for the picker adapters. It holds the context, the backing list and the selection
 * listener, and offers append, insert and replace helpers. Each helper changes the list and then
 * redraws every row with notifyDataSetChanged. Subclasses read mList and mListener directly when
 * binding rows and handling clicks.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.mediapicker.listener.OnSelectStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A Base RecyclerView Adapter
 *
 * @param <T>  List Item class
 * @param <VH> RecyclerView.ViewHolder
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected ArrayList<T> mList;
    protected OnSelectStateListener<T> mListener;

    public BaseAdapter(Context context, ArrayList<T> dataSet) {
        this.mContext = context;
        // The caller's list is stored as is, so changes made to it outside the adapter appear at
        // the next redraw.
        this.mList = dataSet;
    }

    /**
     * Append the specified elements to the end of this list
     *
     * @param dataSet List
     */
    public void add(List<T> dataSet) {
        mList.addAll(dataSet);
        notifyDataSetChanged();
    }

    /**
     * Append the specified element to the end of this list
     *
     * @param element T
     */
    public void add(T element) {
        mList.add(element);
        notifyDataSetChanged();
    }

    /**
     * Insert the specified element into this list at the specified position
     *
     * @param index   int
     * @param element T
     */
    public void add(int index, T element) {
        mList.add(index, element);
        notifyDataSetChanged();
    }

    /**
     * Replace the elements to the specified
     *
     * @param dataSet dataSet
     */
    public void refresh(List<T> dataSet) {
        mList.clear();
        mList.addAll(dataSet);
        notifyDataSetChanged();
    }

    /**
     * Replace the specified element
     *
     * @param element t
     */
    public void refresh(T element) {
        // Replaces the whole list with this one element, leaving a single row.
        mList.clear();
        mList.add(element);
        notifyDataSetChanged();
    }

    /**
     * Get data set
     *
     * @return List<T>
     */
    public List<T> getDataSet() {
        // Returns the live backing list, not a copy. Changes made through it are drawn only after
        // a notify call.
        return mList;
    }

    /**
     * Set {@link OnSelectStateListener}
     *
     * @param listener OnSelectStateListener<T>
     */
    public void setOnSelectStateListener(OnSelectStateListener<T> listener) {
        this.mListener = listener;
    }
}
