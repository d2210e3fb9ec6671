/*
 * A Parcelable container that groups a list of Parcelables into per-type lists, using each item's
 * describeContents() value as the type key. Callers look up lists by key, by a set of keys, or by
 * a class whose no-argument instance reports the key, and each lookup returns a new list.
 * writeToParcel and the private Parcel constructor share one format: the entry count, then pairs
 * of key and item list. CREATOR rebuilds instances through that constructor.
 */
package com.talnemex.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.talnemex.baselib.parcelables.BaseParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParcContentFormer<T extends Parcelable> extends BaseParcelable {
	
	public static final Parcelable.Creator<ParcContentFormer> CREATOR = new Parcelable.Creator<ParcContentFormer>() {
		
		@SuppressWarnings("unchecked")
		public ParcContentFormer createFromParcel(Parcel in) {
			return new ParcContentFormer(in);
			
		}
		
		public ParcContentFormer[] newArray(int size) {
			return new ParcContentFormer[size];
		}
	};

	/**
	 * Keys are describeContents() values. A key is present only if at least one non-null item had
	 * it, so no stored list is empty.
	 */
	private final SparseArray<ArrayList<T>> mItems;
	
	public ParcContentFormer( List<T> list ){
		
		if( list == null ){
			list = Collections.emptyList();
		}
		
		// The capacity is the item count, which is an upper bound on the number of distinct keys.
		mItems = new SparseArray<ArrayList<T>>(list.size());
		formatArray(mItems, list);		
	}
	
	@SuppressWarnings("unchecked")
	private ParcContentFormer( Parcel source ){
		
		final int l = source.readInt();
		mItems = new SparseArray<ArrayList<T>>(l);
		
		final ClassLoader clLoader = getClassLoader();
		
		for( int i=0; i<l; i++ ){
			
			final int key = source.readInt();
			// Keys come back in the ascending order in which keyAt wrote them, so append stays on
			// its fast path.
			final ArrayList<T> items = source.readArrayList(clLoader);
			mItems.append(key, items);
		}
	}
	
	public ArrayList<T> getItems( int type ){
		
		final List<T> found = mItems.get(type);
		// Returns a copy, so callers cannot change the stored lists. An unknown key gives an empty
		// list.
		return found == null ? new ArrayList<T>(0) : new ArrayList<T>(found); 
	}
	
	@SuppressWarnings("unchecked")
	public <TT extends T> ArrayList<TT> getItems( Class<TT> clazz  ){
		
		ArrayList<TT> res = new ArrayList<TT>();
		final TT item;
		try{
			// The class needs an accessible no-argument constructor. If creating the instance
			// fails, the error is logged and an empty list is returned.
			item = clazz.newInstance();
		}catch( Exception e ){
			LogTv.e(this, e);
			return res;
		}
		final List<T> found = mItems.get(item.describeContents());
		
		if( found == null ){
			res = new ArrayList<TT>(0);
		}
		else{
			for( int i=0,l=found.size(); i<l; i++ ){
				// Unchecked cast: every item with this key is returned, so the cast assumes one
				// class per describeContents() value.
				res.add((TT)found.get(i));
			}
		}
		
		return res;
	}

	/**
	 * Joins the lists in the order the types are given, so repeating a type repeats its items.
	 */
	public ArrayList<T> getItems( int... types ) {
		
		final ArrayList<T> res = new ArrayList<T>();
		
		for( int i =0,l = types.length; i<l; i++ ){
			res.addAll(getItems(types[i]));
		}
		
		return res;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		final int l = mItems.size();
		dest.writeInt(l);
		
		for( int i =0; i<l; i++ ){
			
			final int key = mItems.keyAt(i);
			dest.writeInt(key);
			
			final List<T> items = mItems.valueAt(i);
			dest.writeList(items);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mItems == null) ? 0 : mItems.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParcContentFormer other = (ParcContentFormer) obj;
		if (mItems == null) {
			if (other.mItems != null)
				return false;
		} else if (!equalsSparseArray(mItems, other.mItems))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ParcContentFormer [mItems=" + mItems + "]";
	}

	/**
	 * Null items are skipped. append falls back to an ordinary insert when a key is smaller than
	 * the largest one present, so unsorted input still works.
	 */
	private static final <T extends Parcelable> void formatArray( SparseArray<ArrayList<T>> res, List<T> src ){
		
		for( T item:src ){
			
			if( item != null ){
				
				int type = item.describeContents();
				
				ArrayList<T> items = res.get(type);
				if( items == null ){
					
					items = new ArrayList<T>(8);
					res.append(type, items);
				}
				items.add(item);
			}
		}
	}	
}
