/*
 * Supplies grid item views from a list of MarketGridItem objects. setData replaces the list and
 * notifies observers such as MarketGrid; it either copies the given items or has the application's
 * UI factory build them from parcelables. getView inflates the item's layout when no view is
 * passed in, then binds the item into it. onMeasureCell pushes pixel sizes to each item after the
 * grid measures its cells.
 */
package com.talnemex.tv.market.ui.grid;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talnemex.app.Application;
import com.talnemex.tv.market.ui.fragments.OnPageCallListener;

import java.util.ArrayList;
import java.util.List;

public class MarketGridAdapter extends BaseAdapter {
    protected LayoutInflater mLayoutInflater;
    /**
     * Matches the number of MarketGridItemType values; every type returned by getItemViewType must
     * be below it.
     */
    private int mViewTypeCount = MarketGridItemType.NUMBER_OF_TYPES;
    protected List<MarketGridItem> mItemsList = new ArrayList<MarketGridItem>();
    private boolean mShowCorpusStrip = false;
    protected Context mContext;


    public MarketGridAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        mContext = context;
    }

    public void setData(List<MarketGridItem> data) {
        // Copies the list, so later changes to the caller's list do not affect the adapter.
        mItemsList = new ArrayList<MarketGridItem>(data);
        notifyDataSetChanged();
    }

    public void setData(List<Parcelable> data, OnPageCallListener callListener) {
        mItemsList = Application.getInstance().getMarketUiFactory2().makeItems(data, callListener);
        notifyDataSetChanged();
    }
    
    public void setShowCorpusStrip(boolean show) {
        mShowCorpusStrip = show;
    }
    
    public void onMeasureCell(int mCellHeight, int mCellWidth) {       
        for (MarketGridItem item : mItemsList) {
            // Example: with cells 250 px tall and 300 px wide, an item two cells wide and one tall
            // gets 250 px height and 600 px width; height is passed first.
            item.onMeasureCel(mCellHeight * item.getCellHeight(), mCellWidth * item.getCellWidth());
        }
    }

    @Override
    public int getCount() {
        return mItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemsList.get(position).getItemType();
    }
    
    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }

    @Override
    public Object getItem(int position) {
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
       
        MarketGridItem marketGridItem = mItemsList.get(position);      
        View retVal = null;     
        // A null item yields a null view and nothing is bound.
        if (marketGridItem == null) {       
            retVal = null;
        } else if (convertView == null) {
            retVal = mLayoutInflater.inflate(marketGridItem.getLayoutId(), parent, false);  
        } else {
            retVal = convertView;
        }
       
      
      if (marketGridItem != null) {
           
          // Reused views are bound again, so bind has to overwrite whatever the previous item set.
          marketGridItem.bind((ViewGroup) retVal, mShowCorpusStrip);
      }       
        
        return retVal;
    }
    
    public void removeItem(int index) {
        // Out-of-range indexes are ignored; observers are not notified here.
        if(index>=0 && index<mItemsList.size()){
           mItemsList.remove(index);
         }
        
    }
    
    public MarketGridItem getMarketItem(int position) {
        return mItemsList.get(position);
    }

    public void onDestroy() {
        mItemsList.clear();
        // After this the adapter can no longer inflate views; MarketGrid.onDestroyView calls it.
        mContext = null;
        mLayoutInflater = null;
       
    }

  
}
