/*
 * Loads the available avatars, converts each entry and drops entries whose conversion yields null.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.AvatarItem

class GetAvailableAvatars : SingleInteractor<List<AvatarItem>, NoParams> {
    override fun interact(params: NoParams) = Api()
        .getAvatars()
        .toSingle()
        .map { response ->
            response.data.map { AvatarItem.fromData(it) }
        }.map { list ->
            list.filterNotNull()
        }
}
