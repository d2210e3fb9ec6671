/*
 * Static data-binding adapters and conversions for RecyclerView and ViewPager. They install
 * adapters through the binding collection library with this package's factories, then add an item
 * event handler, an idle scroll handler, a divider or a starting page on top. Scroll and page
 * helpers act at once when the adapter or layout is ready; otherwise they post a runnable that
 * repeats the check later. The DIVIDERS map is the only state shared across calls.
 */
package com.talnemex.adapters;

import android.databinding.BindingAdapter;
import android.databinding.BindingConversion;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Scroller;

import com.talnemex.adapters.utils.SimpleDividerItemDecoration;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.tatarka.bindingcollectionadapter.BindingCollectionAdapters;
import me.tatarka.bindingcollectionadapter.BindingRecyclerViewAdapters;
import me.tatarka.bindingcollectionadapter.ItemView;
import me.tatarka.bindingcollectionadapter.ItemViewArg;
import me.tatarka.bindingcollectionadapter.factories.BindingRecyclerViewAdapterFactory;
import me.tatarka.bindingcollectionadapter.factories.BindingViewPagerAdapterFactory;

public class AdapterUtils {
    private static final BindingRecyclerViewAdapterFactory RECYCLER_VIEW_FACTORY = new EventBindRecyclerViewAdapterFactory();
    private static final BindingViewPagerAdapterFactory PAGER_FACTORY = new BindPagerAdapterFactory();
    /**
     * Holds the divider decoration added to each RecyclerView, so a rebind can remove it before
     * adding a new one; weak keys let an entry go once its view is no longer referenced.
     */
    private static final Map<RecyclerView, RecyclerView.ItemDecoration> DIVIDERS = new WeakHashMap<>();

    /**
     * Calls the listener once with SCROLL_STATE_IDLE, so the handler runs for the current position
     * without waiting for a scroll. The remove drops an earlier registration only if it equals
     * this new instance.
     */
    private static void addAndRunIdleHandler(final IdleRecyclerViewScrollListener.IdleHandler idleHandler, final RecyclerView recyclerView){
        final IdleRecyclerViewScrollListener listener = new IdleRecyclerViewScrollListener(idleHandler, recyclerView);
        recyclerView.removeOnScrollListener(listener);
        recyclerView.addOnScrollListener(listener);
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * The same check runs later from a posted runnable when the adapter is missing or has too few
     * pages. That runnable does nothing if the page is still out of range or already current. Page
     * 0 is always set without animation.
     */
    public static void current(final ViewPager pager, final int value, final boolean animate) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (pager.getAdapter() != null && value < pager.getAdapter().getCount() && pager.getCurrentItem() != value)
                    if (value == 0) {
                        pager.setCurrentItem(value, false);
                    } else {
                        pager.setCurrentItem(value, animate);
                    }
            }
        };
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null && value < adapter.getCount()) {
            runnable.run();
        } else {
            pager.post(runnable);
        }
    }

    @BindingAdapter("hasFixedSize")
    public static void hasFixedSize(final RecyclerView recyclerView, final boolean hasFixedSize){
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    /**
     * Removing first keeps one listener object from being registered twice when the binding is
     * evaluated again.
     */
    @BindingAdapter("scrollListener")
    public static void scrollListener(final RecyclerView recyclerView, final RecyclerView.OnScrollListener onScrollListener){
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * A linear layout puts position at the very start (offset 0); other layout managers only bring
     * it into view. With no layout manager or too few items, the attempt is posted and skipped if
     * still out of range.
     */
    @BindingAdapter("scrollTo")
    public static void scrollTo(final RecyclerView view, final int position) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager.getItemCount() > position){
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                    } else {
                        view.getLayoutManager().scrollToPosition(position);
                    }
                }
            }
        };
        if (view.getLayoutManager() != null && view.getLayoutManager().getItemCount() > position) {
            runnable.run();
        } else {
            view.post(runnable);
        }
    }

    /**
     * Centres the point that lies percent of the way through a horizontal linear list, assuming
     * each item is as wide as the first child. Does nothing for other layouts, with no children,
     * or during a layout pass.
     */
    @BindingAdapter("scrollToPercent")
    public static void scrollToPercent(final RecyclerView view, final float percent) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager
                        && layoutManager.canScrollHorizontally()
                        && view.getChildCount() > 0
                        && !view.isComputingLayout()) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int widthInPx = layoutManager.getDecoratedMeasuredWidth(view.getChildAt(0));
                    // Example: items 100px wide, 20 items, percent 0.5 and a 300px view give 1000
                    // - 150 = 850, the scroll that puts the 1000px point at the centre.
                    int offsetInPx = (int) (widthInPx * layoutManager.getItemCount() * percent) - view.getWidth() / 2;
                    // Continuing the example: 850 / 100 + 1 = item 9, placed at 100 - 850 % 100 =
                    // 50px, which is where item 9 sits when the list is scrolled by 850px.
                    linearLayoutManager.scrollToPositionWithOffset(offsetInPx / widthInPx + 1, widthInPx - offsetInPx % widthInPx);
                }
            }
        };
        if (view.getLayoutManager() != null && view.getChildCount() > 0) {
            runnable.run();
        } else {
            view.post(runnable);
        }
    }

    /**
     * Nothing happens without itemView, while items may be null. The adapter is installed first
     * because the handler and divider steps act on the view afterwards.
     */
    @BindingAdapter(requireAll = false, value = {"handler", "idleHandler", "itemView", "items", "divider"})
    public static <T> void setAdapter(RecyclerView view,
                                      ItemEventHandlerViewArg<T> handlerArg,
                                      final IdleRecyclerViewScrollListener.IdleHandler idleHandler,
                                      ItemViewArg<T> itemViewArg,
                                      List<T> items,
                                      Drawable divider
    ) {
        if (itemViewArg == null) return;

        setRecyclerViewAdapter(view, itemViewArg, items, RECYCLER_VIEW_FACTORY);

        // The cast assumes RECYCLER_VIEW_FACTORY installed an EventBindRecyclerViewAdapter.
        if (handlerArg != null) {
            ((EventBindRecyclerViewAdapter<T>) view.getAdapter()).setEventHandlerSelector(handlerArg);
        }

        // The idle handler is attached and run only when there are items to report on.
        if (idleHandler != null && items != null && !items.isEmpty()) {
            addAndRunIdleHandler(idleHandler, view);
        }

        if(divider != null && view.getLayoutManager() instanceof LinearLayoutManager){
            // Opaque grey is used unless the divider is a ColorDrawable; any other drawable only
            // switches the divider on.
            int color = 0xff888888;
            if (divider instanceof ColorDrawable){
                color = ((ColorDrawable) divider).getColor();
            }

            // Removing the earlier decoration keeps repeated bindings from stacking dividers.
            RecyclerView.ItemDecoration previous = DIVIDERS.get(view);
            if (previous != null) {
                view.removeItemDecoration(previous);
            }
            RecyclerView.ItemDecoration decoration = new SimpleDividerItemDecoration(
                    view.getContext().getResources(),
                    color);
            view.addItemDecoration(decoration);
            DIVIDERS.put(view, decoration);
        }
    }

    @BindingAdapter("{offscreenPageLimit}")
    public static void setOffspeedPageLimit(ViewPager viewPager, int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Each call builds a fresh listener with its own loading state; the remove drops an earlier
     * one only if it equals the new instance.
     */
    @BindingAdapter("onReachEndListener")
    public static void setPagination(final RecyclerView recyclerView, final EndlessRecyclerOnScrollListener.OnReachEndListener paginationListener) {
        final EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(paginationListener);
        recyclerView.removeOnScrollListener(listener);
        recyclerView.addOnScrollListener(listener);
    }

    private static <T> void setRecyclerViewAdapter(final RecyclerView recyclerView, final ItemViewArg<T> itemViewArg, final List<T> items, BindingRecyclerViewAdapterFactory factory) {
        BindingRecyclerViewAdapters.setAdapter(recyclerView, itemViewArg, items, factory, null);
    }

    /**
     * Replaces the pager's private mScroller field by reflection. On any listed failure, the stack
     * trace is printed and the pager keeps its own scroller.
     */
    @BindingAdapter("speed_controller")
    public static void setSpeedController(ViewPager vp, Scroller scroller) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");

            scrollerField.setAccessible(true);

            scrollerField.set(vp, scroller);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static <T> void setViewPagerAdapter(final ViewPager viewPager, final ItemViewArg<T> itemViewArg, final List<T> items, final BindingViewPagerAdapterFactory factory) {
        BindingCollectionAdapters.setAdapter(viewPager, itemViewArg, items, factory, null);
    }

    /**
     * Lets layout expressions pass a plain ItemEventHandler where an ItemEventHandlerViewArg is
     * expected.
     */
    @BindingConversion
    public static ItemEventHandlerViewArg toItemHandlerArg(ItemEventHandler itemEventHandler) {
        return ItemEventHandlerViewArg.of(itemEventHandler);
    }

    /**
     * A layout resource id becomes an item view that binds each item to the BR.model variable.
     */
    @BindingConversion
    public static ItemViewArg toItemViewArg(int id) {
        return ItemViewArg.of(ItemView.of(BR.model, id));
    }

    @BindingConversion
    public static ItemEventHandlerViewArg toItemHandlerArg(ItemEventHandlerSelector handler) {
        return ItemEventHandlerViewArg.of(handler);
    }

    /**
     * A bare IEventHandler is bound to the BR.handler variable of every item.
     */
    @BindingConversion
    public static ItemEventHandlerViewArg toItemHandlerArg(IEventHandler handler) {
        return ItemEventHandlerViewArg.of(ItemEventHandler.of(BR.handler, handler));
    }

    /**
     * PAGER_FACTORY creates BindPagerAdapter, so the cast holds. The current page is applied after
     * the adapter is in place, with animation unless it is page 0.
     */
    @BindingAdapter(requireAll = false, value = {"current", "handler", "itemView", "items"})
    public static <T> void setAdapter(ViewPager view,
                                      Integer currentItem,
                                      ItemEventHandlerViewArg<T> handlerArg,
                                      ItemViewArg<T> itemViewArg,
                                      List<T> items
    ) {
        if (itemViewArg == null) return;

        setViewPagerAdapter(view, itemViewArg, items, PAGER_FACTORY);

        if (handlerArg != null) {
            ((BindPagerAdapter<T>)view.getAdapter()).setEventHandlerSelector(handlerArg);
        }

        if (currentItem != null){
            current(view, currentItem, true);
        }
    }
}
