/*
 * Fetches search suggestions for the host activity by querying the content provider declared in
 * its searchable configuration, capped at LIMIT rows. The constructor reads that configuration
 * once, and each query builds a content URI, runs it, and maps the text column into DTOs.
 * getSuggestions wraps this in a Single backed by a Future whose get runs the whole blocking query
 * on the thread that calls it.
 */
package com.talnemex.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talnemex.v3.dto.SearchSuggestionDto;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rx.Single;

public class SearchSuggestionsHelper {
    /**
     * Sent to the provider as the limit parameter and also enforced while reading the cursor,
     * since a provider may ignore the parameter.
     */
    public static final int LIMIT = 2;
    private final Activity mActivity;
    private final SearchableInfo mSearchable;

    public SearchSuggestionsHelper(Activity activity) {
        mActivity = activity;
        SearchManager searchManager = (SearchManager)
                mActivity.getSystemService(Context.SEARCH_SERVICE);
        // May be null when the activity has no searchable metadata, in which case every query
        // yields an empty list.
        mSearchable = searchManager.getSearchableInfo(mActivity.getComponentName());
    }

    @Nullable
    private Cursor getSuggestionsCursor(String query) {
        if (mSearchable == null) {
            return null;
        }
        String authority = mSearchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority).query("").fragment("");
        String basePath = mSearchable.getSuggestPath();
        if (basePath != null) {
            uriBuilder.appendEncodedPath(basePath);
        }
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);

        String selection = mSearchable.getSuggestSelection();
        String[] selArgs = null;
        // With a configured selection the query becomes its argument; without one it is appended
        // as an encoded last path segment instead.
        if (selection != null) {
            selArgs = new String[]{query};
        } else {
            uriBuilder.appendPath(query);
        }
        uriBuilder.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(LIMIT));
        Uri uri = uriBuilder.build();

        return mActivity.getContentResolver().query(uri, null, selection, selArgs, null);
    }

    private ArrayList<SearchSuggestionDto> getSuggestionsStrings(String query) {
        Cursor c = getSuggestionsCursor(query);
        ArrayList<SearchSuggestionDto> result = new ArrayList<>();
        try {
            // Stops after LIMIT rows: with five rows, after two adds the size check fails and the
            // loop ends with two suggestions.
            if (c != null && c.moveToFirst()) {
                do {
                    String suggestion;
                    int col = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                    suggestion = c.getString(col);
                    result.add(new SearchSuggestionDto(suggestion));
                } while (c.moveToNext() && result.size() < LIMIT);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public Single<ArrayList<SearchSuggestionDto>> getSuggestions(String query) {
        return Single.from(new SuggestionFuture(query));
    }

    /**
     * Runs no work until get is called; each get call queries again, and neither overload uses its
     * timeout.
     */
    private final class SuggestionFuture implements Future<ArrayList<SearchSuggestionDto>> {
        private final String mQuery;
        private boolean mDone;

        private SuggestionFuture(String query) {
            mQuery = query;
        }

        @Override
        public ArrayList<SearchSuggestionDto> get() {
            return getSuggestions();
        }

        @NonNull
        private ArrayList<SearchSuggestionDto> getSuggestions() {
            // Set before the query runs, so isDone already reports true while the query is still
            // in progress.
            mDone = true;
            return getSuggestionsStrings(mQuery);
        }

        @Override
        public ArrayList<SearchSuggestionDto> get(long timeout, @NonNull TimeUnit unit) {
            return getSuggestions();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return mDone;
        }
    }
}
