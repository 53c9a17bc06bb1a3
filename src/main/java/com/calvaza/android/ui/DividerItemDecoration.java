/*
 * Draws the theme's list divider at the trailing edge of each visible row and reserves the same
 * band in every row's offsets, so rows and lines never overlap. The drawable is read once in the
 * constructor; when the theme defines none, nothing is drawn and no space is reserved.
 */
package com.calvaza.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the rows of a list: under each row for a vertical list
 * (orientation 1), right of each item for a horizontal one (0). inset leaves that many pixels free
 * at the start of each divider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any other orientation value, such as 0, takes the horizontal branches in onDraw and
     * getItemOffsets.
     */
    public static final int VERTICAL = 1;

    private final Drawable divider;
    private final int orientation;
    private final int inset;

    public DividerItemDecoration(Context context, int orientation, int inset) {
        // Reads listDivider from the context's theme; divider stays null when the theme has none,
        // and both overrides check for that before using it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // The TypedArray must be recycled once the single value is read.
        a.recycle();
        this.orientation = orientation;
        this.inset = inset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The line starts below the child's bottom margin, inside the gap getItemOffsets
                // reserved; e.g. bottom 200, margin 8 and a 2 px drawable give y from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                // Only the start side takes inset; the end stops at the parent's right padding.
                divider.setBounds(parent.getPaddingLeft() + inset, top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + inset,
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            // No divider, so rows sit flush with zero offsets.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            // Reserves exactly the drawable's intrinsic height below each row, the band onDraw
            // fills.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
