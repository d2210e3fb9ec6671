/*
 * Sends the account fields to the user API, completing when the request does and discarding its
 * response body.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.v3.items.AccountInfo
import rx.Completable

class SaveAccountInfoInteractor : CompletableInteractor<AccountInfo> {
    override fun interact(params: AccountInfo): Completable = ApiUser().updateAccountInfo(
            params.email,
            params.country,
            params.postcode,
            params.address,
            params.city
    ).toCompletable()
}
