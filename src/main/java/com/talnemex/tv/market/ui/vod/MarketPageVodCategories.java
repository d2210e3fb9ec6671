/*
 * Shows VOD categories in one ListView through an expandable adapter. Browse events come back to
 * this fragment, while content requests go to requestVods in the base class. When videos arrive,
 * they are attached under their parent category. The first visible row is saved in onPause as a
 * preferred category, and onCreateView scrolls back to it.
 */
package com.talnemex.tv.market.ui.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnemex.R;
import com.talnemex.tv.fragments.pages.OnItemBrowseListener;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.tv.market.items.interfaces.ItemUi;

import java.util.List;

public class MarketPageVodCategories extends MarketPageVodCategoriesBase implements OnItemBrowseListener {
    private ListView mListView;
    private VodsExpandableListAdapter mAdapter;
    
    /**
     * The bundle should carry KEY_CHANNELS and KEY_PARENT, which the base class reads in onCreate
     * to fill the category list.
     */
    public static MarketPageVodCategories newInstance(Bundle bundle){
    	MarketPageVodCategories markVodCateg=new MarketPageVodCategories();
    	markVodCateg.setArguments(bundle);
    	return markVodCateg;
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view=inflater.inflate(R.layout.market_page_items_list, container, false);
		// The cast works only because the root of this layout is a ListView.
		final ListView lv = (ListView) view;
		
        // The adapter gets the same list instance that the base class filled in onCreate, not a
        // copy of it.
        mAdapter = new VodsExpandableListAdapter(inflater, getCategories(), this);
        mAdapter.setOnItemBrowseListener(this);
        mAdapter.setOnItemRequestListener(new OnItemBrowseListener() {
            @Override
            public void browseItem(ItemBrowsable item) {
            	requestVods(item);
            }
        });
        
        lv.setAdapter(mAdapter);
        // This is -1 when no category matches the saved id, and then the list keeps its default
        // position.
        final int index = getPrefCategoryIndex();
    	if(index >= 0) {
    		lv.setSelection(index);
    	}

        mListView = lv;
        return view;
	}
    
    @Override
    public void onNewVodVideos(List<? extends ItemUi> videos, ItemBase parent) {
        // Videos for a category are merged into the adapter under the item that was requested.
        mAdapter.setCategoryItems(parent, videos, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is null if the view was never created, and then there is nothing to save.
        if(mListView != null ){
            // The row position is used as an index into the category list, so rows past its end
            // are ignored when saving.
            int pos=mListView.getFirstVisiblePosition();
            savePrefCategoryIndex(pos);
        }
    }

}
