/*
 * Keeps recent search queries as suggestions, under an authority equal to the application's
 * package name.
 */
package com.talnemex.app;

import android.content.SearchRecentSuggestionsProvider;

public class TvSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static int MODE = DATABASE_MODE_QUERIES;

    public final static String getAuthority() {
        // Resolved on the first call and cached for the constructor and later callers.
        if (AUTHORITY == null) {
            AUTHORITY = TvApplication.getInstance().getPackageName();
        }
        return AUTHORITY;
    }

    private static String AUTHORITY;

    public TvSuggestionProvider() {
        setupSuggestions(getAuthority(), MODE);
    }
}
