/*
 * Declares a parcelable item that exposes its id, its name and its parent.
 */
package com.talnemex.tv.market.items;

import android.os.Parcelable;

public interface ItemsParent extends Parcelable {
    public ItemsParent getParent();

	public String getId();
	public String getName();
}
