package com.talnemex.api

import android.os.Build
import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.ProfileData
import com.talnemex.data.UserDeviceData
import com.talnemex.data.subscriptions.AccountData
import retrofit.RetrofitError
import com.talnemex.v3.dto.SecuritySettingsDto
import com.talnemex.v3.dto.VodDto
import com.talnemex.v3.dto.WatchProgressDto
import rx.Observable
import rx.Single

/** Account, profiles, devices and security PIN of the signed-in user. */
class ApiUser {

    private val rest: RestApiUserInterface =
        ApiClientFactory.createRest(RestApiUserInterface::class.java, ApiClient.getTokenClient())

    private fun query(vararg pairs: Pair<String, String?>): Map<String, String> =
        ApiUtils.getDefQuery().apply { pairs.forEach { (k, v) -> if (v != null) put(k, v) } }

    val accountInfo: Observable<OneItemResponse<AccountData>>
        get() = rest.getAccountInfo(query())

    val currentProfile: Observable<OneItemResponse<ProfileData>>
        get() = rest.getCurrentProfile(query())

    /** The watch progress of the given episodes and movies (those started). */
    fun watchProgress(ids: List<String>): Single<List<WatchProgressDto>> =
        rest.watchProgressShort(0, ids.size, ids.joinToString(",")).toSingle().map { it.data }

    val profiles: Observable<ListItemsResponse<ProfileData>>
        get() = rest.accountProfiles(query())

    val linkedDevices: Observable<ListItemsResponse<UserDeviceData>>
        get() = rest.linkedDevices(query())

    fun updateAccountInfo(email: String?, country: String?, postcode: String?, address: String?, city: String?) =
        rest.updateAcountInfo(query("email" to email, "country" to country, "postcode" to postcode,
            "address" to address, "city" to city))

    fun createProfile(params: Map<String, String>) = rest.createNewProfile(params)

    fun updateProfile(id: String, params: Map<String, String>) = rest.updateProfile(params, id)

    fun linkDevice(): Observable<BaseServerResponse> = rest.linkDevice(query(), Build.MODEL ?: "device")

    fun unlinkDevice(device: UserDeviceData): Observable<BaseServerResponse> = rest.unlinkDevice(query(), device.id)

    fun changePinCode(pin: String?, password: String?, newPin: String): Observable<BaseServerResponse> =
        rest.changePinCode(query("pin" to pin, "password" to password, "new_pin" to newPin))

    fun dropPinCode(pin: String?, password: String?): Observable<BaseServerResponse> =
        rest.dropPinCode(query("pin" to pin, "password" to password))

    fun securitySettings(): Single<SecuritySettingsDto> = rest.getSecuritySettings(query()).toSingle().map { it.data }

    fun changeParentalControl(enabled: Boolean): Single<SecuritySettingsDto> =
        rest.changeParentalControl(query(), enabled).toSingle().map { it.data }

    /** The server's verdict on a PIN; a refused PIN is no error here, it comes with its error code. */
    fun validatePin(pin: String): Observable<PinValidation> =
        rest.validatePin(query(), pin)
            .map { PinValidation(it.data.valid, null, null) }
            .onErrorReturn { e ->
                val code = ((e as? HttpError)?.source ?: e as? RetrofitError)
                    ?.let { runCatching { it.getBodyAs(BaseServerResponse::class.java) as? BaseServerResponse }.getOrNull() }
                    ?.errors?.firstOrNull()?.code
                PinValidation(false, code?.let { PinValidation.Response(it) }, e)
            }

    /** The ids of the favourites of a kind ("channels", "movies", "series"), the newest first. */
    fun favoriteIds(type: String, limit: Int): Single<List<String>> =
        rest.favoritesShort(type, 0, limit).toSingle().map { page -> page.data.mapNotNull { it.resourceId } }

    fun addToFavorites(type: String, id: String): Observable<BaseServerResponse> = rest.addToFavoritesShort(type, id)

    fun removeFromFavorites(type: String, id: String): Observable<BaseServerResponse> = rest.removeFromFavoritesShort(type, id)

    class PinValidation(val passed: Boolean, val response: Response?, val exception: Throwable?) {
        class Response(val responseCode: String)
    }

    /** PUT /v1/account/password: the old password must match. */
    fun changePassword(oldPassword: String, newPassword: String): Observable<BaseServerResponse> =
        rest.changePassword(oldPassword, newPassword)

    /** POST /v1/account/security_pin: the account's first PIN. */
    fun createPinCode(pin: String): Observable<BaseServerResponse> = rest.createNewPin(query(), pin)

    /** The episodes and movies the user started, the last watched first. */
    fun continueWatching(offset: Int, limit: Int): Single<List<com.talnemex.v3.dto.TypedItemDto>> =
        rest.continueWatching(offset, limit).toSingle().map { it.data }
    /** A page of the movies and series picked for the user. */
    fun recommendations(offset: Int, limit: Int): Single<List<VodDto>> =
        rest.recommendations(offset, limit).toSingle().map { it.data }

    /** Saves the user's watch progress of a content (seconds). */
    fun saveWatchProgress(type: String, id: String, progressSec: Int, durationSec: Int): Single<WatchProgressDto> =
        rest.saveWatchProgress(type, id, progressSec, durationSec).toSingle().map { it.data }
    /** The id of the episode of the series the user is to watch next, null when the server names none. */
    fun nextEpisodeId(seriesId: String): Single<String?> =
        rest.nextEpisode(seriesId).toSingle().map { it.data.firstOrNull()?.id }
    /** Deletes a profile of the account (DELETE /v1/account/users/{id}). */
    fun deleteProfile(id: String): Observable<BaseServerResponse> = rest.deleteProfile(query(), id)
    /** Takes a movie or an episode ("movies", "episodes") off the continue-watching list. */
    fun removeWatchProgress(type: String, id: String): Observable<BaseServerResponse> = rest.removeWatchProgress(type, id)
    /** A page of the watch progress of all started episodes and movies, the most recently updated first. */
    fun watchHistory(offset: Int, limit: Int): Single<List<WatchProgressDto>> =
        rest.watchProgressShort(offset, limit).toSingle().map { it.data }
}
