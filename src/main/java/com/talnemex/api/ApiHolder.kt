package com.talnemex.api

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.entities.payments.SubscriptionsManager
import rx.schedulers.Schedulers

/** The state of the app's access to the API. */
object ApiHolder {
    /** Whether the backend refuses the service where the device is (GET /v1/availability.json); blocks the caller. */
    fun isRestricted(): Boolean = Api().checkForAvailability().map { !it.data.available }.onErrorReturn { true }.toBlocking().value()

    /** The session as the client knows it now: who is signed in and what they may do. */
    object SessionState {
        @Volatile
        private var subscriptionActive = false

        init {
            // Re-read on each change the app reports (and once at first use); a failed read keeps
            // the last known answer.
            SubscriptionsManager.observeSubscriptionsChanged()
                .observeOn(Schedulers.io())
                .subscribe({
                    subscriptionActive = isLoggedIn() && ApiSubscriptions().getSubscriptions()
                        .map { list -> list.any { it.status == null || it.status == "active" } }
                        .onErrorReturn { subscriptionActive }
                        .toBlocking().value()
                }, {})
        }

        fun isLoggedIn(): Boolean = ApiStatus.instance.isLoggedIn()

        /** Whether the signed-in user has a subscription in force (GET /v1/subscriptions.json). */
        val isSubscriptionActive: Boolean
            get() = isLoggedIn() && subscriptionActive

        /** Whether this build lets users sign in or register at all. */
        val isAuthorizationSupported: Boolean
            get() = TvApplication.getInstance().resources.getBoolean(R.bool.registration_enabled)

        /** Whether a user is signed in. */
        val isAuthorized: Boolean get() = isLoggedIn()

        fun isUserAuthorized(): Boolean = isLoggedIn()

        /** Whether the sign-in entry may be offered. */
        fun isSignInAvailable(): Boolean = isAuthorizationSupported
    }
}
