/*
 * Ties a condition, given as an int kind and a string, to an Action, and carries them across a
 * Parcel. The Action is written through BaseItem's tag helpers, so a null Action survives the
 * round trip as null. equals and hashCode cover all three fields.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

public class Event extends BaseItem {
   public static final int TYPE = ItemsConsts.EVENT;
   /**
    * Condition kind codes; nothing here checks that mConditionType holds one of them.
    */
   public static final int TYPE_NONE = -1;
   public static final int TYPE_URL_PATTERN = 0;
   public static final int TYPE_LIFECYCLE = 1;

   public final int mConditionType;
   public final String mCondition;

   private final Action mAction;

   public Event(int conditionType, String condition, Action action) {
      mConditionType = conditionType;
      mCondition = condition;
      mAction = action;
   }

   /**
    * Reads in writeToParcel's order: the int kind, then the condition string, then the tagged
    * Action through Action.CREATOR.
    */
   private Event(Parcel source) {
      mConditionType = source.readInt();
      mCondition = source.readString();
      mAction = readParcelableItem(source, Action.CREATOR);
   }

   public Action getAction() {
      return mAction;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(mConditionType);
      dest.writeString(mCondition);
      writeParcelableItem(mAction, flags, dest);
   }

   /**
    * Folds in action, condition and kind with the multiply-by-31 step; null fields add 0.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = (prime * result) + ((mAction == null) ? 0 : mAction.hashCode());
      result = (prime * result) + ((mCondition == null) ? 0 : mCondition.hashCode());
      result = (prime * result) + mConditionType;
      return result;
   }

   /**
    * Uses instanceof rather than a class check, so an instance of a subclass can compare equal to
    * an Event with the same three fields.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (!(obj instanceof Event)) {
         return false;
      }
      Event other = (Event) obj;
      if (mAction == null) {
         if (other.mAction != null) {
            return false;
         }
      } else if (!mAction.equals(other.mAction)) {
         return false;
      }
      if (mCondition == null) {
         if (other.mCondition != null) {
            return false;
         }
      } else if (!mCondition.equals(other.mCondition)) {
         return false;
      }
      return mConditionType == other.mConditionType;
   }

   /**
    * Returns EVENT (8), which writeParcelableItem uses as this item's tag.
    */
   @Override
   public int describeContents() {
      return TYPE;
   }

   public static final Creator<Event> CREATOR = new Parcelable.Creator<Event>() {

      @Override
      public Event[] newArray(int size) {
         return new Event[size];
      }

      @Override
      public Event createFromParcel(Parcel source) {
         return new Event(source);
      }
   };

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Event [mConditionType=");
      builder.append(mConditionType);
      builder.append(", mCondition=");
      builder.append(mCondition);
      builder.append(", mAction=");
      builder.append(mAction);
      builder.append("]");
      return builder.toString();
   }
}
