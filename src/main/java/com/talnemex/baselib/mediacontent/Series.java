/*
 * Movie that also reports how many seasons it has.
 */
package com.talnemex.baselib.mediacontent;

public interface Series extends Movie {
	int getSeasonsCount();
}
