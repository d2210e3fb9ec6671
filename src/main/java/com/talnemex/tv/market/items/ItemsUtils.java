/*
 * Gives null-tolerant accessors and lookups over items identified by string ids. The accessors
 * return a fixed fallback for a null item. The search methods scan a list or array for the first
 * id match, and binarySearch does the same on an array already sorted by id.
 */
package com.talnemex.tv.market.items;

import android.text.TextUtils;

import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

import java.util.List;

public class ItemsUtils {
   private static final String EMPTY_STRING = "";

   /**
    * An item with no id, name or logo, for a share request that names none.
    */
   public static MarketChannel getEmpty() {
      return new MarketChannel();
   }

   /**
    * A null item gives the text "null" rather than an empty string, unlike getName.
    */
   public static String getId(ItemBase item) {
      return item == null
              ? "null"
              : item.getId();
   }

   public static String getName(ItemBase item) {
      return item == null
              ? EMPTY_STRING
              : item.getName();
   }

   public static String getDescription(com.talnemex.tv.market.items.interfaces.ItemUi item) {
      return item == null
              ? EMPTY_STRING
              : item.getDescription();
   }

   // Browsable items
   public static String getBrowseHref(ItemBrowsable item) {
      return item == null
              ? EMPTY_STRING
              : item.getBrowseHref();
   }

   /**
    * Two null items count as equal and one null item never matches; otherwise TextUtils.equals
    * compares the ids, so two null ids match.
    */
   public static boolean checkIdEquals(ItemBase item1,
                                       ItemBase item2) {
      boolean out = (   item1 == null
              && item2 == null    );
      if (!out && item1 != null && item2 != null) {
         out = TextUtils.equals(item1.getId(), item2.getId());
      }
      return out;
   }

   public static boolean checkIdEquals(ItemBase item1,
                                       String item2Id ) {
      return ( item1 == null
              ? false
              : TextUtils.equals(item1.getId(),
              item2Id                 ) );
   }

   public static boolean checkUrlEquals(ItemBrowsable item1,
                                        String item2Url   ) {
      return ( item1 == null
              ? false
              : TextUtils.equals(item1.getBrowseHref(),
              item2Url        ) );
   }

   /**
    * Returns -1 at once for a null or empty list or a null or empty id; otherwise returns the
    * index of the first item whose id matches.
    */
   public static int searchItemById(List<? extends ItemBase> items,
                                    String id ) {
      if (   items == null
              || items.size() == 0
              || TextUtils.isEmpty(id)  ) {
         return -1;
      }
      for (int i = 0, n = items.size(); i < n; i++) {
         if (TextUtils.equals(id, items.get(i).getId())) {
            return i;
         }
      }
      return -1;
   }

   public static int searchItemById(List<? extends ItemBase> items,
                                    String   id,
                                    int      defValue  ) {
      if (   items == null
              || items.size() == 0
              || TextUtils.isEmpty(id)  ) {
         return -1;
      }
      // Only a scan that finds no match returns defValue; the early exit above still returns -1.
      for (int i = 0, n = items.size(); i < n; i++) {
         if (TextUtils.equals(id, items.get(i).getId())) {
            return i;
         }
      }
      return defValue;
   }

   public static int searchItemById(List<? extends ItemBase> items,
                                    ItemBase    item  ) {
      return ( item == null
              ? -1
                      : searchItemById(items, item.getId()) );
   }

   public static <T extends ItemBase>
   int searchItemById(T[] items, String id) {
      int out = -1;
      if (   items != null
              && items.length != 0
              && !TextUtils.isEmpty(id)  ) {
         for (int i = 0, n = items.length; i < n; i++) {
            if (TextUtils.equals(id, items[i].getId())) {
               out = i;
               break;
            }
         }
      }
      return out;
   }

   /**
    * Returns null both when no item has the id and when the list is null or the id is empty.
    */
   public static <T extends ItemBase>
   T getItemById(List<T> items, String id ) {
      int index = searchItemById(items, id);
      return (index >= 0)
              ? items.get(index)
              : null;
   }

   /**
    * Requires the ids in a[fromIndex, toIndex) to be non-null and sorted ascending by
    * String.compareTo, and channelId to be non-null; returns the match index or -(insertion point
    * + 1). With ids a, c, e and key d: index 1 gives c, so low becomes 2; index 2 gives e, so high
    * becomes 1; the loop ends and returns -3.
    */
   public static <T extends ItemBase>
   int binarySearch (
           T[]     a,
           int     fromIndex,
           int     toIndex,
           String  channelId  ) {

      int low = fromIndex;
      int high = toIndex - 1;
      while (low <= high) {
         // The unsigned shift keeps the midpoint correct even if low + high overflows int.
         int i = (low + high) >>> 1;
         String midVal = a[i].getId();
         int c = midVal.compareTo(channelId);
         if (c < 0)
            low = i + 1;
         else if (c > 0)
            high = i - 1;
         else
            return i; // key found
      }
      return -(low + 1);
   }
}
