/*
 * Calls the server's auth endpoints without a user session, through an AuthService that the
 * companion builds from the current server URL and API client. Token requests add the client id
 * and secret from string resources, and most other calls add the default query from ApiUtils.
 * Calls return Rx types, except refreshAccessToken and registerDevice, which run the request on
 * the calling thread and return its body. initRestProvider replaces the adapter, so every later
 * call goes to the server URL current at that time.
 */
package com.talnemex.api

import com.talnemex.lib.R
import com.talnemex.api.ServerUrl
import com.talnemex.advertisement.info.AdvertisingInfoProvider
import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.Device
import com.talnemex.api.util.OneItemResponse
import com.talnemex.app.TvApplication
import com.talnemex.data.CodeValidity
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.data.meta.DeviceToken
import com.talnemex.kotlin.extensions.rx.errorWhen
import com.talnemex.v3.dto.PasswordResetWithoutConfirmationStatusDto
import com.talnemex.v3.dto.UserAvailabilityDto
import com.talnemex.v3.dto.UserConfirmationStatusDto
import rx.Completable
import rx.Observable
import rx.Single

class ApiAuth {
    companion object {

        /**
         * Built when the companion is first initialized, from the server URL at that moment; only
         * initRestProvider replaces it.
         */
        private var creator: Creator<AuthService> = createRestAdapter()

        private fun createRestAdapter(): RestAdapter<AuthService> {
            return RestAdapter(
                ServerUrl.getInstance().value,
                ApiClientFactory.createClient(),
                AuthService::class.java
            )
        }

        /**
         * Calls made after this use the new adapter, because unauthorizedRest reads creator on
         * every access.
         */
        fun initRestProvider() {
            creator = createRestAdapter()
        }

        /**
         * A getter, so each access calls ApiUtils.getDefQuery() anew.
         */
        private val defQuery: MutableMap<String, String>
            get() = ApiUtils.getDefQuery()

        /**
         * Each access asks creator for a service; nothing is kept here between calls.
         */
        private val unauthorizedRest: AuthService
            get() = creator.create()
    }


    /**
     * Exchanges a code for tokens; the response must come as exactly one item, or toSingle fails
     * the Single.
     */
    fun authorizeByCode(code: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        return unauthorizedRest.tokenByCode(clientId, clientSecret, code).toSingle()
    }

    /**
     * tokenByProvider already yields a Single, so there is no toSingle step; the two fixed strings
     * go after the client credentials.
     */
    fun loginWithProvider(providerAuthUrl: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        return unauthorizedRest.tokenByProvider(
            providerAuthUrl,
            clientId,
            clientSecret,
            "assertion",
            "external_uid"
        )
    }

    /**
     * The service takes the token before the username, the reverse of this method's parameter
     * order.
     */
    fun authorizeByToken(username: String, token: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        return unauthorizedRest.tokenByToken(clientId, clientSecret, token, username).toSingle()
    }

    fun authorizeUser(username: String, password: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        return unauthorizedRest.tokenByPassword(
            username,
            password,
            clientId,
            clientSecret
        ).toSingle()
    }

    /**
     * The username goes into the map returned by this one defQuery read, next to its default
     * entries, and responses pass through UserAvailabilityErrorFilter.
     */
    fun checkUserAvailability(phoneOrEmail: String): Observable<OneItemResponse<UserAvailabilityDto>> {
        val query = defQuery
        query["username"] = phoneOrEmail
        return unauthorizedRest.checkUserAvailability(query).errorWhen(UserAvailabilityErrorFilter)
    }

    fun checkUserConfirmed(username: String): Observable<OneItemResponse<UserConfirmationStatusDto>> {
        return unauthorizedRest
            .checkUserConfirmationStatus(defQuery, username)
            .errorWhen(UserConfirmedErrorFilter)
    }

    /**
     * Completes once the single confirmation response arrives; AccountConfirmedPoster runs only on
     * that success, not on error.
     */
    fun confirmUser(username: String, code: String): Completable {
        return unauthorizedRest
            .confirmAccount(defQuery, username, code)
            .toSingle()
            .toCompletable()
            .doOnCompleted(AccountConfirmedPoster)
    }

    /**
     * Blocks the caller until the response arrives; a missing body throws NullPointerException
     * from the !! instead of returning null.
     */
    fun refreshAccessToken(refreshToken: String): AccessTokenResponse {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)

        return unauthorizedRest
            .refreshToken(clientId, clientSecret, refreshToken)
            .execute()
            .body()!!
    }

    /**
     * When no advertising info is available, info is null and the device is registered with a null
     * advertisingId; this call also blocks and throws on a missing body.
     */
    fun registerDevice(): OneItemResponse<DeviceToken> {
        val info = AdvertisingInfoProvider.getAdvertisingInfo(TvApplication.instance)

        return unauthorizedRest
            .registerDevice(
                Device(
                    advertisingId = info?.advertisingId()
                )
            )
            .execute()
            .body()!!
    }

    fun signUp(username: String, password: String, consent: Boolean): Single<BaseServerResponse> {
        return unauthorizedRest
            .signUp(defQuery, username, password, consent)
            .toSingle()
    }

    fun registerUser(username: String, password: String, name: String?, email: String?): Single<BaseServerResponse> {
        return unauthorizedRest
            .registerUser(defQuery, username, password, name, email)
            .toSingle()
    }

    /**
     * Returns the service's stream as is, with no error filter or single-item check.
     */
    fun requestRegistrationCode(username: String): Observable<BaseServerResponse> {
        val query = defQuery
        return unauthorizedRest.requestConfirmation(query, username)
    }

    /**
     * Sends the code and new password together; the response body is discarded and only success or
     * failure reaches the Completable.
     */
    fun resetPassword(username: String, code: String, password: String): Completable {
        return unauthorizedRest
            .resetPassword(defQuery, username, code, password)
            .toSingle()
            .toCompletable()
    }

    /**
     * Unlike resetPassword, no code is sent; changePassword takes only the username and new
     * password.
     */
    fun resetPasswordWithoutConfirmation(username: String, password: String): Completable {
        return unauthorizedRest
            .changePassword(defQuery, username, password)
            .toSingle()
            .toCompletable()
    }

    fun sendPassword(username: String): Observable<BaseServerResponse> {
        val query = defQuery
        return unauthorizedRest.requestResetPassword(query, username)
    }

    fun sendPasswordResetCode(username: String): Observable<BaseServerResponse> {
        val query = defQuery
        return unauthorizedRest.requestPasswordResetCode(query, username)
    }

    /**
     * Also sends this device's id from ApiStatus along with the client credentials.
     */
    fun loginWithProfile(profileId: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        return unauthorizedRest.loginWithProfile(
            defQuery,
            profileId,
            clientId,
            clientSecret,
            ApiStatus.instance.deviceId()
        ).toSingle()
    }

    /**
     * Signs in to another profile of the same account; the new tokens are under response.accessToken.
     */
    fun switchProfile(profileId: String): Single<ProfileLogin> =
        loginWithProfile(profileId).map { ProfileLogin(ProfileLogin.Tokens(it)) }

    fun validatePasswordResetCall(username: String): Observable<OneItemResponse<PasswordResetWithoutConfirmationStatusDto>> {
        return unauthorizedRest
            .validatePasswordResetCall(defQuery, username)
            .errorWhen(PasswordResetCallErrorFilter)
    }

    /**
     * When PasswordResetCodeErrorFilter returns true for a response, that item is never delivered:
     * the throw inside doOnNext ends the stream with ApiError 422.
     */
    fun validatePasswordResetCode(username: String, code: String): Observable<OneItemResponse<CodeValidity>> {
        return unauthorizedRest
            .validatePasswordResetCode(defQuery, username, code)
            // A code the server calls invalid fails as the server's refusal of that code.
            .doOnNext { if (PasswordResetCodeErrorFilter(it)) throw ApiError(422, setOf("invalid_reset_password_code")) }
    }
}
