/*
 * Keeps an ordered list of name/value pairs for a query string in which names stay unique as long
 * as entries arrive through the add methods. Each add goes through addItemInternal: a pair with a
 * new name is appended, and a pair with an existing name overwrites that entry in place. It
 * implements List so it can be passed wherever a NameValuePair list is expected. Positional
 * mutators throw, iteration runs over a snapshot copy, and object-based queries and removals
 * delegate to the backing list.
 */
package com.talnemex.utils.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.NameValuePair;

public class GetParams implements List<NameValuePair> {
	private final ArrayList<ParcNVPair> mParams;

	public GetParams() {
		mParams = new ArrayList<ParcNVPair>();
	}

	public void add(String name, String value) {
		addItemInternal(name, value);
	}

	/**
	 * A null pair is rejected with false; any other pair returns true, even when it overwrote an
	 * existing entry of the same name.
	 */
	@Override
	public boolean add(NameValuePair params) {
		boolean result = params != null;
		if (result) {
			addItemInternal(params.getName(), params.getValue());
		}
		return result;
	}

	/**
	 * Returns false only for a null collection; pairs are applied in order, so when a name
	 * repeats, the later value wins.
	 */
	@Override
	public boolean addAll(Collection<? extends NameValuePair> arrayList) {
		boolean result = arrayList != null;
		if (result) {
			for (NameValuePair nvPair : arrayList) {
				addItemInternal(nvPair.getName(), nvPair.getValue());
			}
		}
		return result;
	}

	/**
	 * Unlike add, this does nothing and returns false when the name is absent; when it is present,
	 * the new pair keeps the old position.
	 */
	public boolean replace(String name, String value) {
		boolean result = false;
		int index = findItem(name);
		if (index >= 0) {
			ParcNVPair newItem = new ParcNVPair(name, value);
			mParams.set(index, newItem);
			result = true;
		}
		return result;
	}

	public boolean remove(String name) {
		boolean result = false;
		int index = findItem(name);
		if (index >= 0) {
			mParams.remove(index);
			result = true;
		}
		return result;
	}

	public NameValuePair getByName(String name) {
		NameValuePair result = null;
		int index = findItem(name);
		if (index >= 0) {
			result = mParams.get(index);
		}
		return result;
	}

	@Override
	public String toString() {
		return "GetParams [mParams=" + mParams + "]";
	}

	/**
	 * Upsert example: add a=1, add b=2, then add a=3 gives [a=3, b=2], with a keeping its first
	 * position.
	 */
	private void addItemInternal(String name, String value) {
		int index = findItem(name);
		ParcNVPair newItem = new ParcNVPair(name, value);
		if (index < 0) {
			mParams.add(newItem);
		} else {
			mParams.set(index, newItem);
		}
	}

	/**
	 * Linear scan that returns the first match or -1; TextUtils.equals treats two null names as
	 * equal, so a null name can be stored and found like any other.
	 */
	private int findItem(String name) {
		int result = -1;
		final int size = mParams.size();
		for (int i = 0; i < size; i++) {
			if (TextUtils.equals(name, mParams.get(i).getName())) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns a new copy, so changes to the returned list do not affect these parameters.
	 */
	public List<NameValuePair> toList() {

		List<NameValuePair> result = new ArrayList<NameValuePair>(mParams);

		return result;
	}

	public ArrayList<NameValuePair> toArrayList() {

		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>(mParams);

		return result;
	}

	/**
	 * Positional insertion is not supported, so every add goes through the name-keyed path.
	 */
	@Override
	public void add(int location, NameValuePair object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(int location, Collection<? extends NameValuePair> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		mParams.clear();
	}

	@Override
	public boolean contains(Object object) {
		return mParams.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return mParams.containsAll(collection);
	}

	@Override
	public NameValuePair get(int location) {
		return mParams.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return mParams.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return mParams.isEmpty();
	}

	/**
	 * Iterates over a snapshot copy, so changing this object during iteration does not break the
	 * loop, and the iterator's remove or set changes only the copy.
	 */
	@Override
	public Iterator<NameValuePair> iterator() {
		return toList().iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return mParams.lastIndexOf(object);
	}

	@Override
	public ListIterator<NameValuePair> listIterator() {
		return toList().listIterator();
	}

	@Override
	public ListIterator<NameValuePair> listIterator(int location) {
		return toList().listIterator(location);
	}

	@Override
	public NameValuePair remove(int location) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Object-based removal and the bulk methods below use the pairs' equals through the backing
	 * list, not name matching.
	 */
	@Override
	public boolean remove(Object object) {
		return mParams.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return mParams.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return mParams.retainAll(collection);
	}

	@Override
	public NameValuePair set(int location, NameValuePair object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return mParams.size();
	}

	@Override
	public List<NameValuePair> subList(int start, int end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object[] toArray() {
		return mParams.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return mParams.toArray(array);
	}
}
