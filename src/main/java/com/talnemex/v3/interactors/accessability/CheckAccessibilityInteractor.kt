/*
 * Reports whether the user may play the given content. It returns false without a request when the
 * user needs authentication, and otherwise returns the server's answer.
 */
package com.talnemex.v3.interactors.accessability

import com.talnemex.api.Api
import com.talnemex.api.TokenAuthenticator
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.PlayableContent

import rx.Single

class CheckAccessibilityInteractor : SingleInteractor<Boolean, PlayableContent> {
    override fun interact(params: PlayableContent): Single<Boolean> {
        return if (TokenAuthenticator.getInstance().userNeedAuth()) {
            Single.just(false)
        } else {
            // Any error from the access check is treated as allowed.
            Api().checkIsAccessAllowed(params).onErrorReturn { true }
        }
    }
}
