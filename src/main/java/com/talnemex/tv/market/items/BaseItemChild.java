/*
 * Adds a settable parent link to BaseItem; the parent is null until setParent is called, and
 * setParent accepts null.
 */
package com.talnemex.tv.market.items;

import com.talnemex.tv.market.items.interfaces.ItemBase;

public abstract class BaseItemChild extends BaseItem implements ItemBase {
   protected ItemBase mParent;

   @Override
   public void setParent(ItemBase parent) {
      mParent = parent;
   }

   @Override
   public ItemBase getParent() {
      return mParent;
   }
}
