/*
 * Draws the theme's list divider after each visible item of a RecyclerView, vertically or
 * horizontally. The constructor reads the divider drawable from android.R.attr.listDivider and
 * validates the orientation. getItemOffsets reserves room for the divider's intrinsic size after
 * every item, and onDraw paints the divider into that gap, below items when vertical and to their
 * right when horizontal.
 */
package com.prinorix.forexpedia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single attribute, so index 0 in the constructor reads listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    private int orientation;

    public ListDividerDecoration(Context context, int orientation) {
        TypedArray arr = context.obtainStyledAttributes(ATTRS);
        divider = arr.getDrawable(0);
        // The drawable is read first, since the TypedArray must not be used after recycle.
        arr.recycle();
        setOrientation(orientation);

    }

    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants throws, so a bad orientation
        // fails at construction.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL){
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        }
        else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width inside its padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Child bottom 100, margin 4, intrinsic height 2 draws from 104 to 106, the gap
            // getItemOffsets reserved below the margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Mirrors the vertical case: starts after the child's right margin and is the
            // intrinsic width wide.
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Reserved after every position, including the last one.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
        else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
