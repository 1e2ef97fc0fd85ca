/*
 * Draws a drawable between the rows (vertical lists) or columns (horizontal lists) of a
 * RecyclerView, and leaves room for it under or beside each item.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * onDraw must paint into exactly the space getItemOffsets reserves. A divider follows every item,
 * the last one included.
 */
public class DividerListItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Null when the drawable id resolves to nothing. Then nothing is drawn and no space is
     * reserved.
     */
    private Drawable mDivider;
    /**
     * Only VERTICAL is tested for. Any other value is treated as horizontal.
     */
    private int mOrientation;

    public DividerListItemDecoration(Context context, int orientation, int drawableId) {
        mDivider = ContextCompat.getDrawable(context, drawableId);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Only children currently attached to the RecyclerView are drawn, which are the laid-out
        // rows.
        int childCount = parent.getChildCount();
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The divider spans the list's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The translation is added so the divider follows a row that is moving in an
                // animation. Example: bottom 200, bottom margin 4, translationY 0 and a 2 px
                // drawable give bounds 204 to 206.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The same as the vertical case, on the x axis: the divider starts past the right
                // edge and right margin, shifted by translationX.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            // A drawable with no intrinsic height reports -1. Math.max turns that into 0, so no
            // negative offset is set.
            outRect.set(0, 0, 0, Math.max(mDivider.getIntrinsicHeight(), 0));
        } else {
            outRect.set(0, 0, Math.max(mDivider.getIntrinsicWidth(), 0), 0);
        }
    }
}
