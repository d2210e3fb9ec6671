/*
 * Fetches the user's account info from the user API and converts the response data into an
 * AccountInfo.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.AccountInfo

class GetAccountInfoInteractor : SingleInteractor<AccountInfo, NoParams> {
    override fun interact(params: NoParams) = ApiUser().accountInfo.toSingle().map { response ->
        AccountInfo.fromData(response.data)
    }
}
