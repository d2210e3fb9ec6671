/*
 * Media item with the extra details of a film: trailer and teaser, either of which may be null,
 * ratings in an ordered map, cast, original name, quotes, release date, countries, languages and
 * production companies.
 */
package com.talnemex.baselib.mediacontent;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface Movie extends MultiMedia {
	@Nullable
	ExtraVideo getTrailer();
	@Nullable
	ExtraVideo getTeaser();
	@NonNull
	LinkedHashMap<String, Rating> getRatings();
	@NonNull
	HashMap<String, Person> getCastMembers();
	@NonNull
	String getOriginalName();
	@NonNull
	List<? extends Quote> getQuotes();
	@NonNull
	String getReleaseDate();
	@NonNull
	List<? extends Country> getProductionCountries();
	@NonNull
	List<? extends Language> getLanguages();
    @NonNull
    List<? extends ProductionCompany> getProductionCompanies();
}
