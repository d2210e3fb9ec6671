package com.talnemex.api

/** The state of the app's access to the API. */
object ApiHolder {
    /** Whether the backend refuses the service where the device is (GET /v1/availability.json); blocks the caller. */
    fun isRestricted(): Boolean = Api().checkForAvailability().map { !it.data.available }.onErrorReturn { true }.toBlocking().value()

    /** The user's session. */
    object SessionState {
        /** Whether a user is signed in. */
        val isAuthorized: Boolean get() = TokenAuthenticator.getInstance().isUserAuthorized
    }
}
