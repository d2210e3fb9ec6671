/*
 * Checks and requests a set of runtime permissions, optionally explaining them first with a dialog
 * that is skipped once a permission's flag is set. show drops permissions already granted, runs
 * the rationale step, then requests the rest and reduces the results to one Boolean. Each
 * permission's BooleanPreference records whether its dialog has been shown and acknowledged.
 */
package com.talnemex.widgets

import android.app.Activity
import android.support.annotation.BoolRes
import android.support.annotation.StringRes
import com.talnemex.tools.preferences.BooleanPreference
import com.talnemex.utils.RxPhoneUtils
import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions
import rx.Single

class PermissionRequestHelper(
        permissionNames: List<String>,
        @BoolRes val rationaleEnabled: Int? = null,
        @StringRes val rationaleMessage: Int? = null
) {
    constructor(
            permission: String,
            @BoolRes rationaleEnabled: Int? = null,
            @StringRes rationaleMessage: Int? = null
    ) : this(listOf(permission), rationaleEnabled, rationaleMessage)

    class PermissionInfo(val name: String, val preference: BooleanPreference)

    val permissions = permissionNames.map {
        // Each preference key embeds the permission name, e.g.
        // rationale_preference_android.permission.CAMERA.
        PermissionInfo(it, BooleanPreference("rationale_preference_$it"))
    }

    private fun showPermissionAlertDialog(
            permissions: List<PermissionInfo>,
            @StringRes message: Int,
            activity: Activity
    ): Single<Boolean> =
            RxPhoneUtils.showAlertDialog(
                    activity,
                    null,
                    activity.getString(message),
                    activity.getString(android.R.string.ok),
                    null
            ).doOnSuccess {
                // Flags every permission covered by the dialog once it succeeds, whatever Boolean
                // it emits, so later showRationale calls filter them out.
                permissions.forEach { it.preference.value = true }
            }

    private fun showRationale(
            permissions: List<PermissionInfo>,
            @StringRes message: Int,
            activity: Activity
    ): Single<Boolean> {
        // Only permissions whose flag is still false are considered; if all are flagged the step
        // passes with true.
        val rationalePermissions = permissions.filterTo(mutableListOf()) { !it.preference.value }

        if (rationalePermissions.isEmpty()) return Single.just(true)

        return RxPermissions(activity)
                .shouldShowRequestPermissionRationale(
                        activity,
                        *rationalePermissions.map { it.name }.toTypedArray()
                )
                .toSingle()
                .flatMap {
                    // When the library reports that a system rationale applies, the flow continues
                    // at once; otherwise the custom dialog is shown and its result decides.
                    if (it) Single.just(true)
                    else showPermissionAlertDialog(rationalePermissions, message, activity)
                }
    }

    private fun showSmsReadPermissionRequest(activity: Activity, permissions: List<String>): Single<List<Permission>> =
            RxPermissions(activity).requestEach(*permissions.toTypedArray())
                    .toList()
                    .toSingle()

    fun show(activity: Activity?): Single<Boolean> {
        if (activity == null) return Single.just(false)

        // E.g. for [A, B] with A already granted, only B goes through the rationale and request
        // steps.
        val needPermissions = permissions.filterTo(mutableListOf()) { !RxPermissions(activity).isGranted(it.name) }

        if (needPermissions.isEmpty()) return Single.just(true)

        // The rationale step runs only when both rationaleEnabled and rationaleMessage are
        // non-null and the boolean resource's value is true.
        return (if (rationaleEnabled == null || !activity.resources.getBoolean(rationaleEnabled)) {
            Single.just(true)
        } else {
            rationaleMessage?.let { showRationale(needPermissions, it, activity) } ?: Single.just(true)
        }).flatMap {
            if (it) {
                val needPermissionsStrings = needPermissions.map { it.name }
                // Requests each permission, collects the results into a list and yields true only
                // if every one was granted.
                showSmsReadPermissionRequest(activity, needPermissionsStrings).map { it.all { it.granted } }
            } else {
                // A false rationale result ends the flow without requesting anything.
                Single.just(false)
            }
        }
    }
}
