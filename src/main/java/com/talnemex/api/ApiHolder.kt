package com.talnemex.api

/** The state of the app's access to the API. */
object ApiHolder {
    /** Whether the backend refuses the service where the device is (GET /v1/availability.json); blocks the caller. */
    fun isRestricted(): Boolean = Api().checkForAvailability().map { !it.data.available }.onErrorReturn { true }.toBlocking().value()

    /** Whether a user is signed in on this device. */
    object SessionState {
        /** True while the token store holds a user's access token. */
        @JvmStatic
        fun isAuthorized(): Boolean = ApiClient.getTokenAuthenticator().isUserAuthorized()

        @JvmStatic
        fun isLoggedIn(): Boolean = isAuthorized()
    }
}
