package com.talnemex.v3.entities

import android.content.SearchRecentSuggestionsProvider
import android.provider.SearchRecentSuggestions
import com.talnemex.app.TvApplication
import com.talnemex.app.TvSuggestionProvider

/** The queries searched on this device, kept by the app's recent-suggestions provider. */
object LocalSuggestionsManager {
    fun save(query: String) =
        SearchRecentSuggestions(TvApplication.getInstance(), TvSuggestionProvider.getAuthority(),
            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null)
}
