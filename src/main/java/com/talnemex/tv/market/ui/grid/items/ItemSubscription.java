/*
 * Grid item that delegates drawing to a SubscriptionBinder, either passed in or built from a
 * MarketSubscription, then restyles the bound cell's title.
 */
package com.talnemex.tv.market.ui.grid.items;

import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.tv.market.ui.fragments.OnPageCallListener;
import com.talnemex.tv.market.ui.viewbinders.SubscriptionBinder;

public class ItemSubscription extends BaseMarketGridItem {

    private final SubscriptionBinder mSubscrBinder;

    public ItemSubscription(SubscriptionBinder subscription) {
        mSubscrBinder = subscription;
        setCellSize(2, 1);
    }

    public ItemSubscription(MarketSubscription sub) {
        mSubscrBinder = new SubscriptionBinder(sub);
        setCellSize(2, 1);
    }

    /**
     * Only forwards the listener to the binder; this class keeps no copy of it.
     */
    public void setOnPageCallListener(OnPageCallListener listener) {
        mSubscrBinder.setOnPageCallListener(listener);
    }

    @Override
    public void bind(ViewGroup cell, boolean isRebinding) {
        mSubscrBinder.bindView(cell, null);
        TextView name = (TextView) cell.findViewById(R.id.market_details_subscrblock_item_title);
        // Applied after the binder has run, so this style replaces whatever text appearance the
        // binder left on the title.
        name.setTextAppearance(cell.getContext(), R.style.MarketContentTitle);
    }

    @Override
    public int getItemType() {
        // A literal 4, alongside the ITEM_TYPE values 1 to 3 declared by the other items.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.market_details_subscrblock_item;
    }

    /**
     * Empty, so unlike BaseItemWithImage, nothing is requested when the cell is measured.
     */
    @Override
    public void onMeasureCel(int cellH, int cellW) {
    }

}
