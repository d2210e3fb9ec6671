/*
 * Holds the category list and parent item that come in through the fragment arguments. It reads
 * the fullscreen VOD dimensions when attached and answers image requests using them. It stores and
 * restores the preferred category by id under the parent's id, and it sends VOD requests to the
 * hosting activity's listener. A MarketCategory is requested through its content request.
 */
package com.talnemex.tv.market.ui.vod;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ImageView;

import com.talnemex.R;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.tv.market.items.interfaces.ItemUi;

import java.util.ArrayList;
import java.util.List;

public abstract class MarketPageVodCategoriesBase extends MarketPageVodsBase implements OnImageRequestListener {

	/**
	 * The list is final and is filled once in onCreate, so adapters built from getCategories see
	 * its contents.
	 */
	private final List<ItemUi> mCategories = new ArrayList<ItemUi>(16);
    public List<ItemUi> getCategories() {return mCategories;}
	
	public static final String KEY_PARENT = "category";
    public static final String KEY_CHANNELS = "items";
    protected int mVodWidth;
    protected int mVodHeight;

    

    private ItemBase mParent;
	private MarketPageVodCategoriesGalleries.OnMarketVodEventsListener mVodEventsListener;
    
    
    /**
     * The saved id for this parent is looked up in the category list. For example, if it matches
     * the third category this returns 2, and with no match it returns the default -1.
     */
    protected int getPrefCategoryIndex(){
    	String prefId=getPreferedVideoId(ItemsUtils.getId(mParent));
    	return ItemsUtils.searchItemById(mCategories,prefId,-1);
    }

    protected void savePrefCategoryIndex(int pos){
    	// Only positions from 0 to size-1 are stored. With 5 categories, position 5 or -1 saves
    	// nothing.
    	if(pos>=0 && pos <mCategories.size())
    		savePreferedVideoId(ItemsUtils.getId(mParent), ItemsUtils.getId(mCategories.get(pos)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener may be missing, and requestVods checks it for null before use.
        mVodEventsListener = castActivity(MarketPageVodCategoriesGalleries.OnMarketVodEventsListener.class);
        final Resources res = activity.getResources();

        // Both sizes are read here, before any image request, because onImageRequest uses
        // mVodWidth to pick the logo URL.
        mVodHeight = res.getDimensionPixelSize(R.dimen.fullscreen_vod_height);
        mVodWidth = res.getDimensionPixelSize(R.dimen.fullscreen_vod_width);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
        	final List<ItemUi> items = args.getParcelableArrayList(KEY_CHANNELS);
            if(items!=null){
            	mCategories.addAll(items);
            	// The parent is read only when an item list is present, and otherwise it stays
            	// null.
            	mParent=(ItemBase) args.getParcelable(KEY_PARENT);
            }
        }
    }

    @Override
    public void onImageRequest(ImageView image, ItemUi channel) {
   		if(image != null ) {
   			// A null item clears the image rather than leaving a picture from an earlier binding.
   			if (channel == null ) setImageUiThread(image, null);
   			else requestImage(image, channel.getLogoUrl(mVodWidth), true);
   		}
    }
    
    protected void requestVods(ItemBrowsable item) {
        // Nothing is sent when there is no listener or no item.
        if (mVodEventsListener != null && item != null ) {
        	ItemBrowsable req=item;
            // categories are requested through their content request
            if(item instanceof  MarketCategory ) req = ((MarketCategory)item).getContentRequest();
            mVodEventsListener.onVodRequest(req);
        }
    }
}
