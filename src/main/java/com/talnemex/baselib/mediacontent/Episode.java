/*
 * Media item for one episode: its parent series, season and episode numbers, original name, quotes
 * and release date.
 */
package com.talnemex.baselib.mediacontent;

import android.support.annotation.NonNull;

import java.util.List;

public interface Episode extends MultiMedia {
	@NonNull
	Series getSeries();
	int getSeasonNumber();
	int getEpisodeNumber();
	@NonNull
	String getOriginalName();
	@NonNull
	List<? extends Quote> getQuotes();
	@NonNull
	String getReleaseDate();
}
