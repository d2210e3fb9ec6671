/*
 * Loads genre, language and country filter options for one content type as three requests and
 * merges them into a single FilterOptions value.
 */
package com.talnemex.v3.interactors.filters

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.FilterOptionItem
import com.talnemex.v3.items.FilterOptions
import rx.Single

class GetFilterOptionsInteractor(
    private val contentType: ContentType
) : SingleInteractor<FilterOptions, NoParams> {
    /**
     * Fetches one kind of option for this content type, dropping any entry that
     * FilterOptionItem.from maps to null.
     */
    private fun loadOptions(type: String): Single<List<FilterOptionItem>> =
        Api().getFilterOptions(type, contentType.getKey()).map { list ->
            list.mapNotNull { FilterOptionItem.from(it) }
        }

    /**
     * Single.zip emits only after all three loads succeed, and an error from any one fails the
     * whole result.
     */
    override fun interact(params: NoParams) = Single.zip(
        loadOptions("genres"),
        loadOptions("languages"),
        loadOptions("countries")
    ) { genres, languages, countries ->
        FilterOptions(genres, languages, countries)
    }
}
