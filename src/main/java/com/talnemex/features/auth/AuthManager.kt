/*
 * Signs a user in by mobile-network token, password or social-network code, registers accounts and
 * switches profiles, each as an Rx stream. Every sign-in runs one chain: store the access token
 * and reset the profile cache, check authorization, link the device, then read the current profile
 * to track the login. An error at any step ends the stream and skips the later steps.
 */
package com.talnemex.features.auth

import com.talnemex.analytics.AnalyticsManager
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiClient
import com.talnemex.api.ApiUser
import com.talnemex.cache.ProfileCache
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.SocialType
import rx.Completable
import rx.Single

/**
 * Helpers to work with authorization process
 */
object AuthManager {

    /**
     * A new ApiAuth is built on each read; no instance is kept.
     */
    private val api: ApiAuth
        get() = ApiAuth()

    /** Whether a user is signed in. */
    fun isAuthorized(): Boolean = com.talnemex.api.ApiHolder.SessionState.isAuthorized

    /**
     * Passes the access token to the token authenticator and resets the profile cache
     *
     * @param response Object from the server with the information about the access token
     */
    internal fun handleAccessToken(
        response: AccessTokenResponse
    ) {
        ApiClient.getTokenAuthenticator().handleAccessToken(response)
        // Reset profile cache
        ProfileCache.invalidate()
        // What follows the signed-in user (the main menu's header and profiles) reads it again
        AuthStatus.notifyUserChanged()
    }

    /**
     * Thrown inside doOnSuccess, this exception becomes the stream's error, so linking and
     * tracking are skipped.
     */
    internal fun failIfNotAuthorized() {
        if (!ApiClient.getTokenAuthenticator().isUserAuthorized()) {
            throw Exception("Response without access_token")
        }
    }

    private fun handleAuthorizationResponse(
        single: Single<AccessTokenResponse>,
        socialType: SocialType? = null
    ) =
        single
            .doOnSuccess(::handleAccessToken)
            .doOnSuccess { failIfNotAuthorized() }
            .flatMap {
                // Runs only after the token has been stored and checked.
                ApiUser().linkDevice()
                    .toSingle()
            }
            .flatMap {
                // The profile is read after linking; its tracking id may be null, and the social
                // type is null for phone sign-ins.
                ProfileCache.getCurrentProfile()
                    .doOnSuccess { profile ->
                        AnalyticsManager.trackAuthSuccessfulLogin(profile?.trackingId, socialType)
                    }
            }
            .toCompletable()

    fun signInByMobileNetworkToken(phone: String, token: String): Completable =
        handleAuthorizationResponse(api.authorizeByToken(phone, token))

    fun signInByPassword(phone: String, password: String): Completable =
        handleAuthorizationResponse(api.authorizeUser(phone, password))

    fun signInBySocialNetworkCode(type: SocialType?, code: String): Completable =
        handleAuthorizationResponse(api.authorizeByCode(code), type)

    /**
     * Registration passes no token to the authenticator; account creation is tracked only when the
     * request completes.
     */
    fun signUp(phone: String, password: String, name: String?, email: String?): Completable =
        api.registerUser(phone, password, name, email).toCompletable()
            .doOnCompleted {
                AnalyticsManager.trackAuthAccountCreation()
            }

    fun switchToProfile(profile: ProfileItem): Completable = when {
        // Choosing the current profile completes at once without a request.
        profile.isCurrent -> Completable.complete()
        else -> ApiAuth().switchProfile(profile.id)
            .map { it.response.accessToken }
            .flatMap {
                ApiClient.getTokenAuthenticator().handleAccessToken(it)
                // The profile and the UI-message flag are both cleared from cache and fetched
                // again; if either fails the switch fails, and the locale is taken from the
                // refetched profile.
                Single.zip(
                    ProfileCache.invalidate().andThen(ProfileCache.getCurrentProfile()),
                    ProfileCache.invalidateHasUiMessages().andThen(ProfileCache.getHasUiMessages()),
                    { profile, hasUiMessages -> profile to hasUiMessages }
                )
            }
            .doOnSuccess { (profile, _) -> LocaleHelper.applyLocale(profile?.locale) }
            .toCompletable()
    }
}
