/*
 * Fetches the banners for the page named by params from the API and maps each returned DTO to a
 * ShortBannerItem.
 */
package com.talnemex.v3.interactors.promo

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortBannerItem

class GetBannersForPageInteractor : SingleInteractor<List<ShortBannerItem>, String> {
    override fun interact(params: String) = Api().getAllBanners(params)
        .map { it.map { ShortBannerItem.fromDto(it) } }
}
