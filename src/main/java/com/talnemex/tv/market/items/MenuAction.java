/*
 * Menu entry built on an AdAction, adding a display name and a natural ordering by that name.
 * Parcel writing, equality and hashing extend the AdAction versions: superclass data first, then
 * mName.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuAction extends AdAction implements Comparable<MenuAction> {

    public static final int TYPE = ItemsConsts.MENU_ACTION;
    
    public String mName;
    
    /**
     * Copies from an existing AdAction through the superclass constructor; mName stays null until
     * the caller sets it.
     */
    public MenuAction(AdAction adAction) {
        super(adAction);
    }

    public MenuAction(int type, String target, boolean isDefault, boolean isDefaultBrowser) {
        super(type, target, isDefault, isDefaultBrowser);
    }

    private MenuAction(Parcel source) {
        // The superclass reads its fields first, so mName must be read after them, matching the
        // order in writeToParcel.
        super(source);
        mName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
    }

    @Override
    public String toString() {
        return "MenuAction [mName=" + mName + ", mType=" + mType + ", mTarget=" + mTarget + ", "
                + "mDefault=" + mDefault + ", mDefaultBrowser=" + mDefaultBrowser + ", "
                + "mBeacons=" + mBeacons + "]";
    }

    public static final Parcelable.Creator<MenuAction> CREATOR = new Parcelable.Creator<MenuAction>() {
        @Override
        public MenuAction[] newArray(int size) {
            return new MenuAction[size];
        }
 
        @Override
        public MenuAction createFromParcel(Parcel source) {
            return new MenuAction(source);
        }
    };

    // ================================ Common methods: hashCode and equals ================================

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass check runs before the type test; if AdAction accepts an object that is
        // not a MenuAction, the instanceof test below still rejects it.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof MenuAction))
            return false;
        MenuAction other = (MenuAction) obj;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        return true;
    }

    @Override
    public int compareTo(MenuAction another) {
        // Null names sort before any non-null name and equal each other; otherwise plain String
        // order applies, which is case-sensitive, so "Zoom" sorts before "apps".
        if (mName == null)
            return (another.mName == null) ? 0 : -1;
        if (another.mName == null)
            return 1;
        return mName.compareTo(another.mName);
    }

}
