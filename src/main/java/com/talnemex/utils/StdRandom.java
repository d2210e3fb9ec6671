package com.talnemex.utils;

import java.util.Random;

/**
 * Random numbers for the app's choices (e.g. which of several images to show first).
 */
public final class StdRandom {

	private static final Random RANDOM = new Random();

	private StdRandom() {
	}

	/** A number from 0 to n - 1, each as likely. */
	public static int uniform(int n) {
		return RANDOM.nextInt(n);
	}
}
