/*
 * Declares the Retrofit 2 endpoints for OAuth tokens and for account sign-up, confirmation and
 * password reset. Token requests send form fields, and the fixed grant and assertion types ride in
 * the URL query, except in tokenByProvider, which sends them as fields. Most calls return Rx
 * streams. refreshToken and registerDevice return a Call, which the caller executes or enqueues
 * itself. The confirmation-status, reset-call and reset-code answers are the types that the
 * filters in ApiAuthFilters turn into errors until the server agrees.
 */
package com.talnemex.api

import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.Device
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.CodeValidity
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.data.meta.DeviceToken
import com.talnemex.v3.dto.PasswordResetWithoutConfirmationStatusDto
import com.talnemex.v3.dto.UserAvailabilityDto
import com.talnemex.v3.dto.UserConfirmationStatusDto
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url
import rx.Observable
import rx.Single

/** The sign-in, sign-up and password calls that ApiAuth makes before a user token exists. */
interface AuthService {

    /**
     * Resource-owner password grant: username and password go in the form body with the client
     * credentials.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=password")
    fun tokenByPassword(@Field("username") username: String, @Field("password") password: String,
                        @Field("client_id") clientId: String, @Field("client_secret") clientSecret: String): Observable<AccessTokenResponse>

    /**
     * Authorization-code grant using the OAuth out-of-band redirect URI, for a code the user
     * enters rather than one delivered by redirect.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=authorization_code&redirect_uri=urn:ietf:wg:oauth:2.0:oob")
    fun tokenByCode(@Field("client_id") clientId: String, @Field("client_secret") clientSecret: String,
                    @Field("code") code: String): Observable<AccessTokenResponse>

    /**
     * Assertion grant of type msisdn: the token goes as the assertion and the username as user_id.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=assertion&assertion_type=msisdn")
    fun tokenByToken(@Field("client_id") clientId: String, @Field("client_secret") clientSecret: String,
                     @Field("assertion") token: String, @Field("user_id") username: String): Observable<AccessTokenResponse>

    @FormUrlEncoded
    @POST
    fun tokenByProvider(@Url providerAuthUrl: String, @Field("client_id") clientId: String,
                        @Field("client_secret") clientSecret: String, @Field("grant_type") grantType: String,
                        @Field("assertion_type") assertionType: String): Single<AccessTokenResponse>

    /**
     * Same-account assertion: exchanges the current session for a token of another profile.
     * Retrofit leaves out a null device_id field.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=assertion&assertion_type=same_account")
    fun loginWithProfile(@QueryMap params: Map<String, String>, @Field("user_id") profileId: String,
                         @Field("client_id") clientId: String, @Field("client_secret") clientSecret: String,
                         @Field("device_id") deviceId: String?): Observable<AccessTokenResponse>

    /**
     * Returned as a Call rather than an Observable, so the caller chooses to run it synchronously
     * or enqueue it.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=refresh_token")
    fun refreshToken(@Field("client_id") clientId: String, @Field("client_secret") clientSecret: String,
                     @Field("refresh_token") refreshToken: String): Call<AccessTokenResponse>

    /**
     * Sends the Device as a serialized request body instead of form fields.
     */
    @POST("/v1/devices.json")
    fun registerDevice(@Body device: Device): Call<OneItemResponse<DeviceToken>>

    @GET("/v1/users/username_availability")
    fun checkUserAvailability(@QueryMap params: Map<String, String>): Observable<OneItemResponse<UserAvailabilityDto>>

    /**
     * A confirmed value that is not true is an error in UserConfirmedErrorFilter, so the caller
     * polls this endpoint again.
     */
    @GET("/v1/users/confirmation_status")
    fun checkUserConfirmationStatus(@QueryMap params: Map<String, String>,
                                    @Query("username") username: String): Observable<OneItemResponse<UserConfirmationStatusDto>>

    @FormUrlEncoded
    @POST("/v1/users/confirmations")
    fun confirmAccount(@QueryMap params: Map<String, String>, @Field("username") username: String,
                       @Field("code") code: String): Observable<BaseServerResponse>

    /**
     * Shares the POST /v1/users endpoint with registerUser. This variant sends the consent flag
     * and no name or email.
     */
    @FormUrlEncoded
    @POST("/v1/users")
    fun signUp(@QueryMap params: Map<String, String>, @Field("username") username: String,
               @Field("password") password: String, @Field("consent") consent: Boolean): Observable<BaseServerResponse>

    /**
     * A null name or email is left out of the form.
     */
    @FormUrlEncoded
    @POST("/v1/users")
    fun registerUser(@QueryMap params: Map<String, String>, @Field("username") username: String,
                     @Field("password") password: String, @Field("name") name: String?,
                     @Field("email") email: String?): Observable<BaseServerResponse>

    /**
     * Asks the server to send a new confirmation code for the username.
     */
    @FormUrlEncoded
    @POST("/v1/users/confirmations/codes")
    fun requestConfirmation(@QueryMap params: Map<String, String>, @Field("username") username: String): Observable<BaseServerResponse>

    /**
     * With a code, this PUT resets a forgotten password, while changePassword uses the same
     * endpoint without one.
     */
    @FormUrlEncoded
    @PUT("/v1/users/passwords")
    fun resetPassword(@QueryMap params: Map<String, String>, @Field("username") username: String,
                      @Field("code") code: String, @Field("password") password: String): Observable<BaseServerResponse>

    @FormUrlEncoded
    @PUT("/v1/users/passwords")
    fun changePassword(@QueryMap params: Map<String, String>, @Field("username") username: String,
                       @Field("password") password: String): Observable<BaseServerResponse>

    /**
     * Starts a reset at /v1/users/passwords. requestPasswordResetCode posts to the codes path
     * instead.
     */
    @FormUrlEncoded
    @POST("/v1/users/passwords")
    fun requestResetPassword(@QueryMap params: Map<String, String>, @Field("username") username: String): Observable<BaseServerResponse>

    @FormUrlEncoded
    @POST("/v1/users/passwords/codes")
    fun requestPasswordResetCode(@QueryMap params: Map<String, String>, @Field("username") username: String): Observable<BaseServerResponse>

    /**
     * Polled until allowed is true, since PasswordResetCallErrorFilter treats anything else as an
     * error.
     */
    @GET("/v1/users/password_reset_without_confirmation_status")
    fun validatePasswordResetCall(@QueryMap params: Map<String, String>,
                                  @Query("username") username: String): Observable<OneItemResponse<PasswordResetWithoutConfirmationStatusDto>>

    /**
     * PasswordResetCodeErrorFilter turns an answer that is not valid into an error.
     */
    @GET("/v1/users/passwords/codes/validity")
    fun validatePasswordResetCode(@QueryMap params: Map<String, String>, @Query("username") username: String,
                                  @Query("code") code: String): Observable<OneItemResponse<CodeValidity>>
}
