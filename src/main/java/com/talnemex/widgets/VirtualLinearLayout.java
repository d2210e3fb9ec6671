/*
 * Shows a large number of equally sized items using only enough child views to cover the parent's
 * visible width. Measuring reports the full virtual width, so the parent scroll view can scroll
 * across every item. Layout creates or rebinds views starting at the first valid position and
 * scrolls the parent there. Later scroll offsets arrive through setVirtualScroll. Each one moves
 * at most one view from one end of a cyclic list to the other and rebinds it through the
 * listener's getView.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.utils.LinkedListCycled;
import com.talnemex.utils.LogTv;

public class VirtualLinearLayout extends ViewGroup {
	
	/**
	 * The listener supplies item views, as an adapter would, and is told when existing views are
	 * about to be rebound to new data; without it the layout is treated as empty.
	 */
	public interface VirtualLayoutEvents {
		public void onDataChanged(VirtualLinearLayout sender);
		public View getView(VirtualLinearLayout sender, View convertView, int position);
	}
	
    private static final String TAG = "VirtualLinearLayout";
    public VirtualLinearLayout(final Context context) {
        super(context);

        init(context);
    }

    public VirtualLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public VirtualLinearLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Guards against nested calls, so a scroll arriving while another is being handled is dropped.
     */
    private boolean mIsScrollBusy = false;
    /**
     * Holds views in on-screen order, first visible item first, so they can be rotated between the
     * two ends without being removed from the group.
     */
    private final LinkedListCycled<View> mItemViews = new LinkedListCycled<View>();
    private int mNumberOfMaxVisibleItems;
    private int mNumberOfVisibleitems;
    private int mSpacing;
    private int mTop;
    private int mBottom;
    private int mLeft;
    private int mRight;
    private int mWidth;
    /**
     * Data position of the view at the head of mItemViews.
     */
    private int mFirstItemPosition;
    /**
     * Last scroll offset handled; comparing a new offset with it gives the scroll direction.
     */
    private int mCurrentVirtualScroll;
    private VirtualLayoutEvents mEventsListener;
    private int mItemsCount;
    private OnClickListener mItemClick;
    
    private ViewGroup.LayoutParams mItemLayoutParams;

    private void init(final Context ctx) {
        setDrawingCacheEnabled(false);
    }
    
    public void setOnItemClickListener(OnClickListener item) {
    	mItemClick = item;
    }
    
    public void setSpacing(final int spacing) {
        mSpacing = spacing;
    }
    
    public void setItemLayoutparams(final ViewGroup.LayoutParams params) {
    	mItemLayoutParams = params;
    	super.requestLayout();
    }
    
    public int getFirstVisibleItemPosition() {
    	return mFirstItemPosition;
    }
    
    public View getFirstVisibleView() {
    	return mItemViews.isEmpty() ? null : mItemViews.getFirst();
    }
    
    /**
     * Clamps the selection to a valid first position, falling back to 0 when it is negative or
     * past the end. For example, 5 of 3 items gives 0.
     */
    public void setVirtualData(final int itemsCount, final int selectedItem, final Object tag) {
    	reportDataChanged();
    	setTag(tag);
    	if (selectedItem < 0)
    		mFirstItemPosition = 0;
    	else if (selectedItem < itemsCount)
    		mFirstItemPosition = selectedItem;
    	else
    		mFirstItemPosition = 0;
    		
    	setItemsCount(itemsCount);
    }
    
    public void setLayoutEventsListener(final VirtualLayoutEvents onLayoutEventsListener) {
    	LogTv.d(TAG, "set events listener");
    	mEventsListener = onLayoutEventsListener;
    }
    
    public void setVirtualScroll(final int scrollX) {
    	if (!mIsScrollBusy) {
    		mIsScrollBusy = true;
    		trackMotionScroll(scrollX);
    		mIsScrollBusy = false;
    	}
    }
    
    /**
     * Measures with a spec of 0 (UNSPECIFIED), so onMeasure takes the full-width branch; it is
     * skipped when the count is unchanged.
     */
    private void setItemsCount(final int value) {
    	if (mItemsCount != value) {
    		mItemsCount = value;
    		this.measure(0, 0);
    	}
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	LogTv.d(TAG, "on measure. items count " + mItemsCount);
    	int width;
    	int height;
    	
    	// Falls back to this view's own layout params as the item size when none were set.
    	if (mItemLayoutParams == null)
    		mItemLayoutParams = getLayoutParams();
    	if (isEmpty()) {
    		width  = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    	} else {
    		int specMode = MeasureSpec.getMode(heightMeasureSpec);
            if (specMode != MeasureSpec.AT_MOST) {
            	height = mItemLayoutParams.height;
            } else {
                height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            }
            
            // Width spans every item plus the gaps between them. For example, 10 items 100 wide
            // with spacing 8 give 10*100 + 9*8 = 1072.
            specMode = MeasureSpec.getMode(widthMeasureSpec);
            int visibleItems = mItemsCount;
            if (specMode != MeasureSpec.AT_MOST) {
            	final int spacing = calcSpacing(visibleItems);
            	width = visibleItems * mItemLayoutParams.width + spacing;
            } else {
            	width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            }
        }
    	
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
    	LogTv.d(TAG, "on layout r -" + r + ". items count - " + mItemsCount);
    	// Bounds come from the parent scroll view, whose width is the visible window onto the
    	// virtual strip.
    	final View vp = (View)getParent();
    	mRight = vp.getRight();
    	mLeft = vp.getLeft();
    	mWidth = vp.getWidth();
    	mTop = t;
    	mBottom = b;
    	if (!isEmpty()) {
    		// Items that fit the visible width, rounded, plus one. For example, width 480 with
    		// items 100 wide gives (int)(4.8+0.5)+1 = 6.
    		mNumberOfMaxVisibleItems = (int) ((float)mWidth/mItemLayoutParams.width + 0.5f) + 1;
    		initView();
    	}
        
    }
    
    public void onDataChanged() {
        super.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        reportDataChanged();
        super.onDetachedFromWindow();
    }

    @Override
    public void requestLayout() {
        // layout requests are ignored; layout is triggered explicitly via super.requestLayout()
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Only views bound during the last initView are drawn, even if more are kept in the list.
        final int count = mNumberOfVisibleitems;
        final long drawingTime = getDrawingTime();

        for (int i = 0; i < count; ++i) {
            final View child = mItemViews.get(i);
            drawChild(canvas, child, drawingTime);
        }
    }

    /**
     * Fires only when views exist, so the listener is not told about data it never bound.
     */
    private void reportDataChanged() {
    	if (mEventsListener != null && !mItemViews.isEmpty())
    		mEventsListener.onDataChanged(this);
    }
    
    private void initView() {
        // Clamped so the run of visible items does not start past the last full window.
        final int initViewPos = getValidFirstItemPosition();
        // Virtual x of the first item. For example, position 3 with width 100 and spacing 8 gives
        // 324.
        final int initViewX = mItemLayoutParams.width * initViewPos + mSpacing * initViewPos;
        int startX = initViewX;
        // Right limit is one window plus one item past the start, so the last partly visible item
        // is also bound.
        int width = mRight - mLeft + initViewX + mItemLayoutParams.width;

        mItemViews.normalize();

        final int lCount = mItemViews.getSize();
        int i = initViewPos;
        int j = 0;
        // Existing views are rebound in list order first; new views are created and appended only
        // once these run out.
        for (final int count = mItemsCount; i < count && startX <= width; ++i) {
            final int endX = startX + mItemLayoutParams.width;
            if (j < lCount) {
            	final View cv = mItemViews.get(j);
                final View view = makeItemView(i, cv);
                view.layout(startX, mTop, endX, mBottom);
            } else {
                final View view = makeItemView(i, null);
                view.layout(startX, mTop, endX, mBottom);
                this.addViewInLayout(view, -1, view.getLayoutParams(), true);
                mItemViews.add(view);
            }
            startX = endX + mSpacing;
            ++j;
        }
        
        // views beyond the visible range are kept but detached from their data
        for (i = j; i < lCount; ++i)
        	mItemViews.get(i).setTag(null);
        
        final int scrollxMax = startX > mSpacing ? startX - mSpacing : 0;

        // Counts the views bound here; later scrolls rotate views without changing this count.
        mNumberOfVisibleitems = j;
        mFirstItemPosition = initViewPos;
        mCurrentVirtualScroll = initViewX;
        ((View)getParent()).scrollTo(initViewX, getScrollY());
    }

    /**
     * True when item size, listener or a positive count is missing; measure and layout then do no
     * item work.
     */
    private boolean isEmpty() {
        return mItemLayoutParams == null || mEventsListener == null || mItemsCount <= 0;
    }

    private View makeItemView(final int position, final View convertView) {
        final View result;
        // A newly created view is measured exactly to its own layout params and given the click
        // listener once. Recycled views keep their earlier size and listener.
        if (convertView == null) {
            final View v = mEventsListener.getView(this, null, position);
            final ViewGroup.LayoutParams p = v.getLayoutParams();
            final int widthSpec = MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);            
            v.measure(widthSpec, heightSpec);
            v.setOnClickListener(mItemClick);

            result = v;
        } else {
        	result = mEventsListener.getView(this, convertView, position);
        }

        return result;
    }
    
    private void trackMotionScroll(final int scrollX) {
        final int count = mItemsCount;

        // With no items or no item views yet, scrolls are ignored, which also avoids reading an
        // empty view list.
        if (count <= 0 || mItemViews.isEmpty()) {
            return;
        }

        // An unchanged offset does nothing, and a larger offset means the content moved toward
        // later items.
        if (mCurrentVirtualScroll != scrollX) {
            if (scrollX > mCurrentVirtualScroll) {
                trackMotionToRight(scrollX);
            } else {
                trackMotionToLeft(scrollX);
            }
            mCurrentVirtualScroll = scrollX;
        }
    }
    
    private void trackMotionToRight(final int scrollX) {
        if (checkEnd(scrollX)) {
            invalidate();
        }
    }

    
    private void trackMotionToLeft(final int scrollX) {
        if (checkStart(scrollX)) {
            invalidate();
        }
    }
    
    /**
     * When the first view's left edge is right of the scroll offset, a gap shows at the left. The
     * last view is then moved to the front and bound to the previous position, placed one spacing
     * left of the old first view.
     */
    private boolean checkStart(final int scrollX) {
        final View firstView = mItemViews.getFirst();
        final int curLeft = firstView.getLeft();
        boolean result = false;
        if (curLeft > scrollX && mFirstItemPosition > 0) {
            final int newFirstPos = mFirstItemPosition - 1;
            final View lastView = mItemViews.moveLastToStart();
            mFirstItemPosition = newFirstPos;
            final View view = makeItemView(newFirstPos, lastView);
            final int newRight = curLeft - mSpacing;
            final int newLeft = newRight - view.getWidth();
            view.layout(newLeft, mTop, newRight, mBottom);
            result = true;
        }
        return result;
    }
    
    /**
     * When the last view's right edge minus the window width is at or before the scroll offset,
     * its end is in view. The first view is then moved to the end and bound to the next position.
     * For example, first 2 with 6 visible binds position 8.
     */
    private boolean checkEnd(final int scrollX) {
        final View lastView = mItemViews.getLast();
        final int curRight = lastView.getRight();
        final int newLastPosition = mFirstItemPosition + mNumberOfVisibleitems;
        boolean result = false;
        if (curRight - mWidth <= scrollX && (newLastPosition < mItemsCount)) {
            final View firstView = mItemViews.moveFirstToEnd();
            mFirstItemPosition++;
            final int newLeft = curRight + mSpacing;
            final int newRight = newLeft + firstView.getWidth();
            final View view = makeItemView(newLastPosition, firstView);
            view.layout(newLeft, mTop, newRight, mBottom);
            result = true;
        }
        return result;
    }

    private int calcSpacing(int count) {
        return count > 1 ? (count - 1) * mSpacing : 0;
    }
    
    /**
     * Limits the first position to between 0 and count minus max visible. For example, 10 items
     * with 6 visible cap position 7 at 4; with 3 items the negative limit gives 0.
     */
    private int getValidFirstItemPosition() {
    	int pos = mFirstItemPosition;
    	if (pos < 0)
    		pos = 0;
    	else {
    		int maxFirstPositionToShow = mItemsCount - mNumberOfMaxVisibleItems;
    		if (pos > maxFirstPositionToShow)
    			return maxFirstPositionToShow > 0 ? maxFirstPositionToShow : 0;
    		else
    			return pos;
    	}
		return pos;
    }
}
