/*
 * A vertical pager in which every page before the last gets a fraction of the pager height,
 * computed from a fixed header height, a header aspect ratio or a bottom offset, and the last page
 * gets the full height. Any adapter given to it is wrapped in an inner adapter that forwards each
 * call to the source and takes page heights from the pager. Each measure pass recomputes the
 * fraction and repopulates only when it changes. Children can scroll only on the last page, and
 * scroll changes go to an optional listener.
 */
package com.talnemex.widgets.verticalpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.baselib.R;

/**
 * Vertical pager in which every page before the last one takes the relative header height
 * and the last page takes the full height. Content can be scrolled only on the last page.
 */
public class ViewPagerHorizontalWithHeader extends VerticalViewPager {

    /**
     * Fraction of the pager height given to each page before the last. It stays 1 (full height)
     * until a measure pass with a non-zero size and a positive header attribute replaces it.
     */
    private float mHeaderRelativeHeight = 1;
    /**
     * Header width divided by header height. Zero means unset, and it is used only when the header
     * height is unset.
     */
    private float mHeaderAspectRatio;
    /**
     * Header height in pixels. When it is positive, it wins over the aspect ratio and the bottom
     * offset.
     */
    private float mHeaderHeight;
    /**
     * Space left below the header, so the header becomes the pager height minus this. It is used
     * only when the height and aspect ratio are both unset.
     */
    private float mHeaderBottomOffset;
    private OnScrollChangedListener mScrollListener;

    public ViewPagerHorizontalWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PagerWithHeader, 0, 0);
        try {
            mHeaderAspectRatio = a.getFloat(R.styleable.PagerWithHeader_header_aspect_ratio, 0);
            mHeaderBottomOffset = a.getDimension(R.styleable.PagerWithHeader_header_bottom_offset, 0);
            mHeaderHeight = a.getDimension(R.styleable.PagerWithHeader_header_height, 0);
            mHeaderRelativeHeight = a.getFloat(R.styleable.PagerWithHeader_header_relative_height, 1);
        } finally {
            // Recycling in finally releases the TypedArray even if one of the reads throws.
            a.recycle();
        }
        init(context);
    }

    public ViewPagerHorizontalWithHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context ctx) {

    }

    /**
     * Nothing is recomputed or requested here. The new offset counts only at the next measure
     * pass, and only if the header height and aspect ratio are unset.
     */
    public void setHeaderBottomOffset(float offset) {
        mHeaderBottomOffset = offset;
    }

    public float getHeaderBottomOffset() {
        return mHeaderBottomOffset;
    }

    /**
     * Reverses the per-page split done in calcHeaderRelativeHeight to give the whole header span
     * in pixels. For example, a height of 1000, a fraction of 0.2 and 4 pages give 0.2 * 1000 * 3
     * = 600. With 2 pages there is no multiplication, so the result is 200.
     */
    public float getHeaderHeight() {
        float result = mHeaderRelativeHeight * getHeight();
        if (getAdapter() != null && getAdapter().getCount() > 2) {
            result *= getAdapter().getCount() - 1;
        }
        return result;
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The wrapper starts at 0 and spans the full count, so indices pass through unchanged.
        // Calling adapter.getCount() means a null adapter throws here.
        PagerAdapter adapterWrapper = new PagerAdapterWrapper(adapter, 0, adapter.getCount());
        super.setAdapter(adapterWrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the measured size first makes getMeasuredWidth and getMeasuredHeight valid
        // before the fraction is computed, ahead of the real measure in super.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // recalc header relative height for the measured size
        final int viewWidth = getMeasuredWidth();
        final int viewHeight = getMeasuredHeight();
        float newH = calcHeaderRelativeHeight(viewWidth, viewHeight, mHeaderRelativeHeight);
        // The exact float comparison means repeated measure passes at the same size skip
        // forcePopulate.
        if (newH != mHeaderRelativeHeight) {
            mHeaderRelativeHeight = newH;
            forcePopulate(0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
        // Nested scrolling of a child is allowed only while the current item is the last page. On
        // earlier pages this returns false whatever the child could do.
        return getCurrentItem() == getAdapter().getCount() - 1 && super.canScroll(v, checkV, dy, x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onViewScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Calculates relative height of the pages before the last one.
     *
     * @param totalWidth         Measured width of the pager.
     * @param totalHeight        Measured height of the pager.
     * @param currentRelativeHeight     Value returned when nothing can be calculated.
     * @return Relative height of each page before the last one.
     */
    protected float calcHeaderRelativeHeight(int totalWidth, int totalHeight, float currentRelativeHeight) {
        // A size of zero, as before the first layout, leaves the current fraction unchanged.
        if (totalWidth > 0 && totalHeight > 0) {
            float result;
            if (mHeaderHeight > 0) {
                result = mHeaderHeight;
            } else if (mHeaderAspectRatio > 0) {
                // For example, a width of 1080 and a ratio of 1.8 give a header of 600 px.
                result = totalWidth / mHeaderAspectRatio;
            } else if (mHeaderBottomOffset > 0) {
                result = totalHeight - mHeaderBottomOffset;
            } else return currentRelativeHeight;
            // With more than two pages, the header pixels are split across the pages before the
            // last. For example, 600 px with 4 pages and a height of 1500 gives 200 / 1500 ≈ 0.133
            // per page. With 2 pages the result is 600 / 1500 = 0.4.
            if (getAdapter() != null && getAdapter().getCount() > 2) {
                result /= getAdapter().getCount() - 1;
            }
            return result / totalHeight;
        }
        return currentRelativeHeight;
    }

    protected float getPageHeight(int position) {
        // For example, with 4 pages, positions 0 to 2 get the header fraction and position 3 gets
        // 1, the full height.
        return position < getAdapter().getCount() - 1 ? mHeaderRelativeHeight : 1;
    }

    /**
     * Exposes a window of the source adapter starting at startPos. Positions are shifted into
     * source indices, and page heights are answered by the outer pager rather than the source.
     */
    private final class PagerAdapterWrapper extends PagerAdapter implements IPagerAdapterVertical {

        private final PagerAdapter source;
        private final int startPos;
        private final int size;

        public PagerAdapterWrapper(PagerAdapter source, int start, int lenght) {
            this.source = source;
            startPos = start;
            // Clamps the requested length to the pages left after start. For example, a source of
            // 5 with start 0 and length 5 gives a size of 5.
            int available = source.getCount() - start;
            if (available < lenght) {
                size = available;
            } else {
                size = lenght;
            }
        }

        @Override
        public float getPageHeight(int position) {
            // Ignores the source adapter and uses the pager's header rule, so the fraction
            // computed in onMeasure applies to every page.
            return ViewPagerHorizontalWithHeader.this.getPageHeight(position);
        }

        @Override
        public int getCount() {
            // The size is fixed at construction, so pages added to the source later are not
            // counted by this wrapper.
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Page objects pass through unchanged, so no index mapping is needed here.
            return source.isViewFromObject(view, o);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            source.destroyItem(container, getIndexInternal(position), object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            source.destroyItem(container, getIndexInternal(position), object);
        }

        @Override
        public void finishUpdate(View container) {
            source.finishUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            source.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            // Positions returned by the source are passed back without the startPos shift.
            return source.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return source.getPageTitle(getIndexInternal(position));
        }

        @Override
        public float getPageWidth(int position) {
            return source.getPageWidth(getIndexInternal(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return source.instantiateItem(container, getIndexInternal(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return source.instantiateItem(container, getIndexInternal(position));
        }

        @Override
        public void notifyDataSetChanged() {
            // Delegating means observers registered through this wrapper hear the change, because
            // registration also goes to the source.
            source.notifyDataSetChanged();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            source.registerDataSetObserver(observer);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Saved and restored state belongs entirely to the source adapter.
            source.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return source.saveState();
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            source.setPrimaryItem(container, getIndexInternal(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            source.setPrimaryItem(container, getIndexInternal(position), object);
        }

        @Override
        public void startUpdate(View container) {
            source.startUpdate(container);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            source.startUpdate(container);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            source.unregisterDataSetObserver(observer);
        }

        private int getIndexInternal(int position) {
            // setAdapter always passes 0, so with this pager the mapping is the identity.
            return startPos + position;
        }

    }

    /**
     * Implement this interface to receive events about scroll
     */
    public interface OnScrollChangedListener {

        /**
         * Called when scrolling of the view is changed.
         *
         * @param v Current view
         * @param l The left scroll position
         * @param t The top scroll position
         * @param oldl The left old scroll position
         * @param oldt The top old scroll position
         */
        void onViewScrollChanged(View v, int l, int t, int oldl, int oldt);
    }
}
