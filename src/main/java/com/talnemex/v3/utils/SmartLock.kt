/*
 * Wraps the Play Services Smart Lock credentials API so that a phone and password pair can be read
 * or saved as an RxJava Single. Each call emits a Result and never an error: either Completed,
 * with data that may be null, or ResolutionRequired, whose Resolvable the caller launches from an
 * Activity. The credential picked in that system UI comes back in the activity result Intent,
 * which parseCredentialFromIntent unpacks. If Play Services is unusable or the resource flag is
 * off, calls complete at once with empty data. The same happens after a read or save has failed
 * once on this instance.
 */
package com.talnemex.v3.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.talnemex.lib.R
import com.talnemex.utils.Log
import rx.Single

class SmartLock(val context: Context) {
    companion object SmartLockHelper {
        private const val TAG_CREDENTIAL = "com.google.android.gms.credentials.Credential"

        /**
         * Gives null when the Intent is null, the extra is absent or the credential has a blank
         * password.
         */
        fun parseCredentialFromIntent(data: Intent?): UserCredentials? = data
                ?.getParcelableExtra<Credential>(TAG_CREDENTIAL)
                ?.let { UserCredentials.fromCredential(it) }

        private fun checkPlayServices(context: Context): Boolean {
            // Without a usable Play services setup (the check throws then) there is no Smart Lock.
            val checkStatus = runCatching { GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) }
                .getOrDefault(ConnectionResult.SERVICE_INVALID)
            return checkStatus == ConnectionResult.SUCCESS
        }

        /**
         * Only RESOLUTION_REQUIRED counts, so fromThrowable turns any other status code into a
         * plain empty Completed.
         */
        private fun isResolvable(exception: ResolvableApiException) =
                exception.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED

        // Bridges a Play Services task to an Rx single
        private fun <T> Task<T>.toSingle(): Single<T> = Single.create<T> { subscriber ->
            addOnSuccessListener { subscriber.onSuccess(it) }
            addOnFailureListener { subscriber.onError(it) }
        }
    }

    /**
     * Completed means nothing is left to do. ResolutionRequired means the user must act in the
     * system UI before a result exists.
     */
    sealed class Result<T> {
        data class Completed<T>(val data: T? = null) : Result<T>()

        data class ResolutionRequired<T>(val resolvable: Resolvable) : Result<T>()

        companion object ResultFactory {
            /**
             * A null throwable, a non-resolvable exception or any other error all give an empty
             * Completed, so read and save callers never receive an error.
             */
            fun <T> fromThrowable(throwable: Throwable?): Result<T> {
                if (throwable != null)
                    Log.v(this, "exception: ${throwable.message}")

                return if (throwable is ResolvableApiException && SmartLockHelper.isResolvable(throwable)) {
                    ResolutionRequired(Resolvable(throwable))
                } else {
                    Completed()
                }
            }
        }
    }

    data class Resolvable(private val exception: ResolvableApiException) {
        /**
         * The request code passed is the status code itself, so the activity must match that value
         * in onActivityResult. A failed launch is only logged.
         */
        fun resolve(activity: Activity) {
            if (SmartLockHelper.isResolvable(exception)) {
                try {
                    exception.startResolutionForResult(activity, exception.statusCode)
                } catch (t: Throwable) {
                    Log.e(this, t)
                }
            }
        }
    }

    data class UserCredentials(val phone: String, val password: String) {
        companion object CredentialParser {
            /**
             * The credential id is taken as the phone. A missing or blank password gives null
             * rather than a half-filled pair.
             */
            fun fromCredential(credential: Credential?) = credential
                    ?.password
                    ?.takeIf { it.isNotBlank() }
                    ?.let { UserCredentials(credential.id, it) }
        }
    }

    /**
     * Lazy, so no client is built until the first read or save that passes the enabled check.
     */
    private val credentialClient by lazy {
        val optionsBuilder = CredentialsOptions.Builder()
        optionsBuilder.forceEnableSaveDialog()
        Credentials.getClient(context, optionsBuilder.build())
    }

    /**
     * Set on the first failure and never cleared, so later calls of that kind on this instance
     * skip the API entirely.
     */
    private var readFailed = false
    private var saveFailed = false

    /**
     * Evaluated once at construction. Later changes to Play Services state are not seen.
     */
    private val smartLockEnabled =
        (checkPlayServices(context)
                && context.resources.getBoolean(R.bool.smart_lock_enabled))

    fun readCredentials(): Single<Result<UserCredentials>> = if (smartLockEnabled && !readFailed) {
        val credentialRequest = CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build()

        credentialClient
                .request(credentialRequest)
                .toSingle()
                .map<Result<UserCredentials>> {
                    Log.v(this, "credentials received")
                    // A received credential without a usable password still yields Completed, with
                    // null data.
                    UserCredentials.fromCredential(it?.credential).let { Result.Completed(it) }
                }
                .onErrorReturn {
                    // Swallowing the error here is why the returned Single never fails.
                    readFailed = true
                    Result.fromThrowable(it)
                }
    } else {
        Single.just(Result.Completed<UserCredentials>())
    }

    fun saveCredentials(phone: String, password: String, name: String? = null): Single<Result<Unit>> = if (smartLockEnabled && !saveFailed) {
        Credential.Builder(phone).apply {
            setPassword(password)

            name?.let {
                // A supplied name is parsed as a URI and stored as the credential's profile
                // picture.
                setProfilePictureUri(Uri.parse(it))
            }
        }.build().let {
            credentialClient
                    .save(it)
                    .toSingle()
                    .map<Result<Unit>> {
                        Log.v(this, "credentials saved")
                        Result.Completed<Unit>()
                    }
                    .onErrorReturn {
                        saveFailed = true
                        Result.fromThrowable(it)
                    }
        }
    } else {
        Single.just(Result.Completed<Unit>())
    }
}
