/*
 * Declares the Retrofit endpoints for device registration, sign-up, OAuth token requests, username
 * checks, account confirmation and password reset. Methods returning an Observable run when
 * subscribed. registerDevice and refreshAccessToken return plain values, so they run on the
 * calling thread. Form-encoded methods send their @Field values as the request body. @QueryMap
 * entries are added to the query string beside any fixed query already in the path.
 */
package com.talnemex.api;

import com.talnemex.api.util.BaseServerResponse;
import com.talnemex.api.util.Device;
import com.talnemex.api.util.OneItemResponse;
import com.talnemex.data.CodeValidity;
import com.talnemex.data.UserAvailability;
import com.talnemex.data.meta.AccessTokenResponse;
import com.talnemex.data.meta.DeviceToken;
import com.talnemex.v3.dto.PasswordResetWithoutConfirmationStatusDto;
import com.talnemex.v3.dto.UserConfirmationStatusDto;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

/** Define Retrofit API interface for http requests authentication/authorization routines of the server. */
public interface RestApiAuthInterface {

    // Register

    @POST("/v1/devices.json")
    public OneItemResponse<DeviceToken> registerDevice(@Body Device deviceData);

    /**
     * Posts the four account fields as a form; the map only adds query parameters.
     */
    @FormUrlEncoded
    @POST("/v1/users")
    public Observable<BaseServerResponse> registerUser(
            @QueryMap Map<String, String> params,
            @Field("username") String login,
            @Field("password") String password,
            @Field("name") String name,
            @Field("email") String email
    );

    // Authorize

    @FormUrlEncoded
    @POST("/oauth/token?grant_type=password")
    public Observable<AccessTokenResponse> authorize(
            @Field("username") String login,
            @Field("password") String password,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret
    );

    /**
     * OAuth assertion grant of msisdn type: the assertion and user ID are sent alongside the
     * client credentials.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=assertion&assertion_type=msisdn")
    public Observable<AccessTokenResponse> authorizeByToken(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("assertion") String assertion,
            @Field("user_id") String userId
    );

    /**
     * Authorization-code grant; the redirect URI is fixed in the query to the out-of-band value,
     * so callers pass only the code.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=authorization_code&redirect_uri=urn:ietf:wg:oauth:2.0:oob")
    public Observable<AccessTokenResponse> authorizeByCode(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("code") String code
    );

    /**
     * Same-account assertion grant: the token argument is sent as the assertion and the login as
     * user_id.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=assertion&assertion_type=same_account")
    public Observable<AccessTokenResponse> switchUser(
            @QueryMap Map<String, String> params,
            @Field("user_id") String login,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("assertion") String token
    );

    /**
     * Returns the token response directly, so the call blocks the calling thread until the server
     * answers, and failures surface as exceptions from the call.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=refresh_token")
    public AccessTokenResponse refreshAccessToken(@Field("client_id") String clientId,
                                                  @Field("client_secret") String clientSecret,
                                                  @Field("refresh_token") String refreshToken);

    // Username availability

    @GET("/v1/users/username_availability")
    public Observable<OneItemResponse<UserAvailability>> checkUserAvailability(@QueryMap Map<String, String> params);

    // Confirm user

    @GET("/v1/users/confirmation_status")
    public Observable<OneItemResponse<UserConfirmationStatusDto>> checkUserConfirmationStatus(@QueryMap Map<String, String> params, @Query("username") String login);

    /**
     * Posts the username and code as form fields, with the map as extra query parameters.
     */
    @FormUrlEncoded
    @POST("/v1/users/confirmations")
    public Observable<BaseServerResponse> confirmUser(@QueryMap Map<String, String> params,
                                                      @Field("username") String login,
                                                      @Field("code") String code);

    /**
     * Sends only the username, to the codes path under confirmations.
     */
    @FormUrlEncoded
    @POST("/v1/users/confirmations/codes")
    public Observable<BaseServerResponse> resendConfirmation(
            @QueryMap Map<String, String> params,
            @Field("username") String login
    );

    // Reset

    @GET("/v1/users/passwords/codes/validity")
    public Observable<OneItemResponse<CodeValidity>> validatePasswordResetCode(@QueryMap Map<String, String> params,
                                                                               @Query("username") String username,
                                                                               @Query("code") String code);

    /**
     * Posts the username to the password codes path; validatePasswordResetCode checks a code
     * against the same username.
     */
    @FormUrlEncoded
    @POST("/v1/users/passwords/codes")
    public Observable<BaseServerResponse> sendPasswordResetCode(@QueryMap Map<String, String> params, @Field("username") String username);

    /**
     * POST on the passwords path with only the username, unlike the two PUT calls below on the
     * same path.
     */
    @FormUrlEncoded
    @POST("/v1/users/passwords")
    public Observable<BaseServerResponse> sendPassword(@QueryMap Map<String, String> params,
                                                       @Field("username") String username);

    /**
     * Same PUT path as resetPasswordWithoutConfirmation; this one adds the code field, while the
     * other sends only username and password.
     */
    @FormUrlEncoded
    @PUT("/v1/users/passwords")
    public Observable<BaseServerResponse> resetPassword(@QueryMap Map<String, String> params,
                                                        @Field("username") String username,
                                                        @Field("code") String code,
                                                        @Field("password") String password);

    @FormUrlEncoded
    @PUT("/v1/users/passwords")
    public Observable<BaseServerResponse> resetPasswordWithoutConfirmation(@QueryMap Map<String, String> params,
                                                                           @Field("username") String username,
                                                                           @Field("password") String password);

    /**
     * GET with the username as a query parameter, answered with a single status item.
     */
    @GET("/v1/users/password_reset_without_confirmation_status")
    public Observable<OneItemResponse<PasswordResetWithoutConfirmationStatusDto>> checkUserCanPasswordResetCall(@QueryMap Map<String, String> params,
                                                                                                                @Query("username") String username);
}
