/*
 * Turns horizontal scrolling into virtual item paging. The spacing dimension is read when the view
 * is constructed, then handed to the first child once inflation is done. Every scroll change then
 * forwards the current scroll offset to that child, which repositions and rebinds its recycled
 * item views.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.talnemex.baselib.R;

public class HorizontalScrollVirtualLayout extends HorizontalScrollView {
    
    private VirtualLinearLayout mVirtualLayout;
    private static final String TAG = HorizontalScrollVirtualLayout.class.getCanonicalName();
    private final int mSpacing;

    public HorizontalScrollVirtualLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        mSpacing = context.getResources().getDimensionPixelOffset(R.dimen.gallery_spacing);
    }

    public HorizontalScrollVirtualLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mSpacing = context.getResources().getDimensionPixelOffset(R.dimen.gallery_spacing);
    }

    public HorizontalScrollVirtualLayout(final Context context) {
        super(context);
        mSpacing = context.getResources().getDimensionPixelOffset(R.dimen.gallery_spacing);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a VirtualLinearLayout; any other child type fails this cast when
        // inflation finishes.
        mVirtualLayout = (VirtualLinearLayout) getChildAt(0);
        mVirtualLayout.setSpacing(mSpacing);
    }
    
    public VirtualLinearLayout getVirtualLayout() {
        return mVirtualLayout;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Uses getScrollX() rather than l so the child always sees the view's settled horizontal
        // offset.
        mVirtualLayout.setVirtualScroll(getScrollX());
    }

}
