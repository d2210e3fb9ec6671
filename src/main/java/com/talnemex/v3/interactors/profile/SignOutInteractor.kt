/*
 * Signs out by asking the server for linked devices, unlinking the one flagged as current, then
 * clearing local sign-in state. onErrorComplete turns any failure of those server calls into
 * completion, so the local cleanup in onSignout still runs after a failed lookup or unlink.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.recommendations.ChannelsContractManager
import com.talnemex.v3.entities.utils.SignedOutEvent
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

/**
 * Signs the user out; with removeWatchNextNeeded (the TV app) the home screen's Watch Next row is cleared too.
 */
class SignOutInteractor(
    private val removeWatchNextNeeded: Boolean = false
) : CompletableInteractor<NoParams> {

    /**
     * Local cleanup only, with no network call: drops the saved PIN, clears the access token,
     * invalidates the profile cache and sends the signed-out event.
     */
    fun onSignout() {
        FingerprintManager.dropSavedPin()
        ApiClient.getTokenAuthenticator().cleanAccessToken()
        ProfileCache.invalidate()
        SignedOutEvent.sendEvent()
        if (removeWatchNextNeeded) ChannelsContractManager.clearWatchNext(TvApplication.instance)
    }

    override fun interact(params: NoParams): Completable {
        // onSignout runs in doOnCompleted, so local state is cleared only after the unlink attempt
        // has finished.
        return ApiUser().linkedDevices
            .toSingle()
            .flatMapCompletable { response ->
                response.data.firstOrNull { it.device.isCurrentDevice }?.let {
                    // If no listed device is current, nothing is unlinked and the chain completes
                    // at once.
                    ApiUser().unlinkDevice(it).toCompletable()
                } ?: Completable.complete()
            }
            .onErrorComplete()
            .doOnCompleted { onSignout() }
    }
}
