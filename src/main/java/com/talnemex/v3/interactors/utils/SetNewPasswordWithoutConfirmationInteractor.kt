/*
 * Resets the password for the stored phone without a confirmation code, taking the new password as
 * the interact parameter.
 */
package com.talnemex.v3.interactors.utils

import com.talnemex.analytics.AnalyticsManager
import com.talnemex.api.ApiAuth
import com.talnemex.mvp.interactors.CompletableInteractor

import rx.Completable

class SetNewPasswordWithoutConfirmationInteractor(
        val phone: String
) : CompletableInteractor<String> {
    override fun interact(params: String): Completable =
            ApiAuth().resetPasswordWithoutConfirmation(phone, params).doOnCompleted {
                AnalyticsManager.trackAuthPasswordReset()
            }
}
