/*
 * Declares one method through which an item reports its string identifier.
 */
package com.talnemex.widgets;

public interface ItemId {
	public String getId();
}
