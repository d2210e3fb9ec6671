package com.talnemex.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Values kept by an int priority between min and max (outside priorities are clamped). Lists are
 * returned in ascending priority, values of one priority in the order put.
 */
public class HashPriority<T> {

	private final int mMin;
	private final List<List<T>> mSlots;
	private int mSize;

	public HashPriority(final int min, final int max) {
		mMin = min;
		mSlots = new ArrayList<List<T>>(max - min + 1);
		for (int i = min; i <= max; ++i) {
			mSlots.add(new ArrayList<T>());
		}
	}

	private List<T> slot(final int priority) {
		return mSlots.get(Math.max(0, Math.min(mSlots.size() - 1, priority - mMin)));
	}

	public void put(final int priority, final T value) {
		slot(priority).add(value);
		mSize++;
	}

	public void remove(final int priority, final T value) {
		if (slot(priority).remove(value)) {
			mSize--;
		}
	}

	public int getSize() {
		return mSize;
	}

	public List<T> getHigherAndEqual(final int priority) {
		return collect(priority - mMin, mSlots.size());
	}

	public List<T> getLower(final int priority) {
		return collect(0, priority - mMin);
	}

	private List<T> collect(final int from, final int to) {
		final List<T> res = new ArrayList<T>();
		for (int i = Math.max(0, from); i < Math.min(mSlots.size(), to); ++i) {
			res.addAll(mSlots.get(i));
		}
		return res;
	}
}
