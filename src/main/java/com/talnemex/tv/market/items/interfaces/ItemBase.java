package com.talnemex.tv.market.items.interfaces;

import android.os.Parcelable;

public interface ItemBase extends Parcelable{

	/**
	 * Counterpart of setParent; lets a caller walk from an item up to the object that contains it.
	 */
	ItemBase getParent();

	String getId();
	
	String getName();

	/**
	 * Устанавливает отношение наследования между объектами.
	 * 
	 * @param parent
	 */
	void setParent(ItemBase parent);
}
