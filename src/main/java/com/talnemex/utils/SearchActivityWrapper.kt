package com.talnemex.utils

import android.app.Activity

/** The activity the search widget is shown in, as the search needs it: its recent-query suggestions. */
class SearchActivityWrapper(activity: Activity) {
    val suggestionsHelper = SearchSuggestionsHelper(activity)
}
