/*
 * Draws thin horizontal divider lines over a vertical RecyclerView: one across the top edge of the
 * first visible child and one under every visible child. The constructor sets the colour and a
 * height of 1dp, and onDrawOver places each line using the child's margins and the parent's
 * horizontal padding.
 */
package com.talnemex.adapters.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable shared by every line: its bounds are moved before each draw.
     */
    private PaintDrawable mDivider;

    public SimpleDividerItemDecoration(Resources res, @ColorInt int color) {
        mDivider = new PaintDrawable(color);
        // Converts 1dp to pixels, and the cast truncates: at density 2.0 the line is 2px, at 1.5
        // it is 1px.
        mDivider.setIntrinsicHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics()));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        // Lines span the content width: with a width of 1080, left padding 16 and right padding
        // 16, they run from x=16 to x=1064.
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        if (childCount > 0) {
            final View first = parent.getChildAt(0);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) first.getLayoutParams();
            // Draws the extra top line above the first child's top margin, so the list opens with
            // a divider as well.
            final int top = first.getTop() - params.topMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts just below the child's bottom margin; a bottom of 200 with a margin
            // of 8 puts it at y=208 to 208 plus the height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
