/*
 * Handles search requests: it optionally clears the recent-query history, then normalises the
 * query, saves it as a suggestion and routes it. A query starting with "#" is rebroadcast as a
 * console command. Any other query becomes a search URL built from the cached account's template
 * and is sent on through sendUrl.
 */
package com.talnemex.app.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;

import com.talnemex.app.Analytics;
import com.talnemex.app.TvSuggestionProvider;
import com.talnemex.utils.LogTv;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchQueryReciever extends BaseSendUrlReciever {
    private static final String TAG = "SearchReciever";
    private final static int MODE = TvSuggestionProvider.MODE;
    private static final String SEARCH_QUERY = "$QUERY";
    public static final String KEY_QUERY = "query";
    public static final String KEY_CLEAR_SEARCH_HISTORY = "clearHist";

    private static final String CONSOLE_SYMBOL = "#";
    private static final String CONSOLE_COMMAND_ACTION = ".console_commands";

    private final AccountCacher mAccount;

    public SearchQueryReciever(Context ctx, AccountCacher accountCacher) {
        super(ctx);
        mAccount = accountCacher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean isClearHistory = intent.getBooleanExtra(KEY_CLEAR_SEARCH_HISTORY, false);
        if (isClearHistory) {
            clearSearchHistory();
        }

        String query = intent.getStringExtra(KEY_QUERY);
        if (!TextUtils.isEmpty(query)) {
            // Whitespace-only input passes the empty check and becomes an empty query, which is
            // still saved and searched.
            query = query.trim().toLowerCase();
            saveQueryInSuggestions(query);
            if (query.startsWith(CONSOLE_SYMBOL)) {
                // Reuses the incoming intent, so its other extras travel with the command.
                intent.setAction(CONSOLE_COMMAND_ACTION);
                intent.putExtra("command", query);
                mLocalBroadcast.sendBroadcast(intent);
            } else {
                final String searchUrl = createSearchUrl(query);
                sendUrl(searchUrl);
            }
        }
    }

    private void saveQueryInSuggestions(String query) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext, TvSuggestionProvider.getAuthority(), MODE);
        suggestions.saveRecentQuery(query, null);
    }

    private void clearSearchHistory() {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext, TvSuggestionProvider.getAuthority(), MODE);
        suggestions.clearHistory();
    }

    private String createSearchUrl(String query) {
        String res = null;
        LogTv.d(TAG, "Search query: " + query);
        // Counted before the account check, so a search that yields no URL is still reported.
        Analytics.sendAction("Market", "Search", null, 0L);
        final Bundle account = mAccount.getCachedAccount();
        if (account != null) {
            final String searchQuery = account.getString("marketSearch");
            if (!TextUtils.isEmpty(searchQuery)) {
                try {
                    // Each "$QUERY" in the template is replaced by the URL-encoded query: a
                    // template "search?q=$QUERY" with "hello world" gives "search?q=hello+world".
                    // Without an account or template the result stays null and is sent as such.
                    res = searchQuery.replace(SEARCH_QUERY, URLEncoder.encode(query, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

}
