/*
 * Declares the account, PIN, profile, device, favorites and watch-progress HTTP endpoints as a
 * Retrofit interface, and Retrofit builds the implementation from the annotations. Each call
 * returns an RxJava Observable, and the request runs when that Observable is subscribed. Most
 * methods take a params map whose entries are added to the query string next to any explicit
 * @Query values. Replies are parsed into OneItemResponse for one object, ListItemsResponse for
 * lists, or BaseServerResponse when only the status matters.
 */
package com.talnemex.api

import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.MsisdnData
import com.talnemex.data.PinCodeValidityData
import com.talnemex.data.ProfileData
import com.talnemex.data.UserDeviceData
import com.talnemex.data.subscriptions.AccountData
import com.talnemex.v3.dto.FavoriteDto
import com.talnemex.v3.dto.SecuritySettingsDto
import com.talnemex.v3.dto.TypedItemDto
import com.talnemex.v3.dto.VodDto
import com.talnemex.v3.dto.WatchProgressDto

import retrofit.http.DELETE
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.Headers
import retrofit.http.PATCH
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Path
import retrofit.http.Query
import retrofit.http.QueryMap

import rx.Observable

interface RestApiUserInterface {

    /**
     * Same GET path as getSecuritySettings, so one reply from /v1/account can be read either as
     * AccountData or as SecuritySettingsDto.
     */
    @GET("/v1/account")
    fun getAccountInfo(@QueryMap params: Map<String, String>): Observable<OneItemResponse<AccountData>>

    /**
     * The PIN to check goes in the query string as "pin". The reply's PinCodeValidityData carries
     * the verdict, so a wrong PIN still arrives as a normal response.
     */
    @GET("/v1/account/security_pin/validity")
    fun validatePin(
        @QueryMap params: Map<String, String>,
        @Query("pin") pin: String
    ): Observable<OneItemResponse<PinCodeValidityData>>

    /**
     * There is no pin argument here, unlike createNewPin, so any PIN values for this PUT can only
     * travel inside params.
     */
    @PUT("/v1/account/security_pin")
    fun changePinCode(@QueryMap params: Map<String, String>): Observable<BaseServerResponse>

    @POST("/v1/account/security_pin")
    fun createNewPin(
        @QueryMap params: Map<String, String>,
        @Query("pin") pin: String
    ): Observable<BaseServerResponse>

    @DELETE("/v1/account/security_pin")
    fun dropPinCode(@QueryMap params: Map<String, String>): Observable<BaseServerResponse>

    @PATCH("/v1/account")
    fun changeParentalControl(
        @QueryMap params: Map<String, String>,
        @Query("parental_control") enabled: Boolean?
    ): Observable<OneItemResponse<SecuritySettingsDto>>

    @GET("/v1/account")
    fun getSecuritySettings(@QueryMap params: Map<String, String>): Observable<OneItemResponse<SecuritySettingsDto>>

    /**
     * Listing and linking devices use the same path and differ only by HTTP method.
     */
    @GET("/v1/user/devices.json")
    fun linkedDevices(@QueryMap params: Map<String, String>): Observable<ListItemsResponse<UserDeviceData>>

    @GET("/v1/msisdn")
    fun getMsisdn(@QueryMap params: Map<String, String>): Observable<OneItemResponse<MsisdnData>>

    @DELETE("/v1/user/devices/{id}.json")
    fun unlinkDevice(@QueryMap params: Map<String, String>, @Path("id") id: String): Observable<BaseServerResponse>

    @FormUrlEncoded
    @POST("/v1/user/devices.json")
    fun linkDevice(@QueryMap params: Map<String, String>, @Field("name") name: String): Observable<BaseServerResponse>

    @GET("/v1/user")
    fun getCurrentProfile(@QueryMap params: Map<String, String>): Observable<OneItemResponse<ProfileData>>

    @GET("/v1/account/users.json")
    fun accountProfiles(@QueryMap params: Map<String, String>): Observable<ListItemsResponse<ProfileData>>

    @POST("/v1/account/users")
    fun createNewProfile(@QueryMap params: Map<String, String>): Observable<OneItemResponse<ProfileData>>

    @PATCH("/v1/account/users/{id}")
    fun updateProfile(@QueryMap params: Map<String, String>, @Path("id") id: String): Observable<OneItemResponse<ProfileData>>

    @DELETE("/v1/account/users/{id}")
    fun deleteProfile(@QueryMap params: Map<String, String>, @Path("id") id: String): Observable<BaseServerResponse>

    /**
     * Same PATCH /v1/account as changeParentalControl, but the reply is read as AccountData.
     */
    @PATCH("/v1/account")
    fun updateAcountInfo(@QueryMap params: Map<String, String>): Observable<OneItemResponse<AccountData>>

    /**
     * This is the only account call without a params map, so only the two password values are
     * sent.
     */
    @PUT("/v1/account/password")
    fun changePassword(@Query("old_password") oldPassword: String, @Query("password") newPassword: String): Observable<BaseServerResponse>

    /**
     * The fixed query parts (channel id only, expanded resource, newest first) are merged with the
     * paging values. For example, offset 20 and limit 10 asks for items 21 to 30. The max-stale=2
     * header lets a cached reply up to two seconds past expiry be used.
     */
    @GET("/v1/favorites/{type}.json?fields[channel]=id&expand[favorite]=resource&sort=-created_at")
    @Headers("Cache-Control: max-stale=2")
    fun favoritesShort(
            @Path("type") type: String, @Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<FavoriteDto>>

    /**
     * Removing and adding a favorite share the path; only the HTTP method differs.
     */
    @DELETE("/v1/favorites/{type}/{id}")
    fun removeFromFavoritesShort(@Path("type") type:String, @Path("id") id:String): Observable<BaseServerResponse>

    @POST("/v1/favorites/{type}/{id}")
    fun addToFavoritesShort(@Path("type") type:String, @Path("id") id:String): Observable<BaseServerResponse>

    /**
     * Only started episodes and movies are returned, most recently updated first. A null ids omits
     * the resource_id_in filter, and otherwise the filter is sent as one string value.
     */
    @GET("/v1/user/watch_progress.json?sort=-updated_at&filter[resource_type_in]=episodes,movies&filter[started_true]=true")
    fun watchProgressShort(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int,
                           @Query("filter[resource_id_in]") ids: String? = null): Observable<ListItemsResponse<WatchProgressDto>>

    /**
     * Only the id and object fields of each episode are requested.
     */
    @GET("/v1/user/next_episodes.json?fields[episode]=id,object")
    fun nextEpisode(@Query("filter[series_id_in]") seriesId: String): Observable<ListItemsResponse<TypedItemDto>>

    /**
     * Sorting, type filter and field selection are fixed in the path; only paging comes from the
     * caller.
     */
    @GET("/v1/user/continue_watching.json?sort=-updated_at&filter[resource_type_in]=episodes,movies&fields[episode]=id,object&fields[movie]=id,object")
    fun continueWatching(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<TypedItemDto>>

    /** Movies and series picked for the user. */
    @GET("/v1/user/recommendations.json")
    fun recommendations(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<VodDto>>
    /** Saves how far (seconds) the user watched the content of [type] ("movies", "episodes", ...). */
    @FormUrlEncoded
    @PUT("/v1/user/watch_progress/{type}/{id}.json")
    fun saveWatchProgress(@Path("type") type: String, @Path("id") id: String,
                          @Field("progress") progressSec: Int, @Field("duration") durationSec: Int): Observable<OneItemResponse<WatchProgressDto>>

    /** Drops the watch progress of a movie or an episode ("movies", "episodes"). */
    @DELETE("/v1/user/watch_progress/{type}/{id}")
    fun removeWatchProgress(@Path("type") type: String, @Path("id") id: String): Observable<BaseServerResponse>
}
