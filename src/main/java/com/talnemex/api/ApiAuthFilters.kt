package com.talnemex.api

import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.CodeValidity
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.v3.dto.PasswordResetWithoutConfirmationStatusDto
import com.talnemex.v3.dto.UserAvailabilityDto
import com.talnemex.v3.dto.UserConfirmationStatusDto
import rx.functions.Action0

/** The answer of ApiAuth.switchProfile. */
class ProfileLogin(val response: Tokens) {
    class Tokens(val accessToken: AccessTokenResponse)
}

/** An answer without its availability object is an error. */
object UserAvailabilityErrorFilter : (OneItemResponse<UserAvailabilityDto>) -> Boolean {
    override fun invoke(response: OneItemResponse<UserAvailabilityDto>) = response.data == null
}

/** The account is not confirmed yet: an error, so that the caller polls again. */
object UserConfirmedErrorFilter : (OneItemResponse<UserConfirmationStatusDto>) -> Boolean {
    override fun invoke(response: OneItemResponse<UserConfirmationStatusDto>) = response.data?.confirmed != true
}

/** The reset by phone call has not come yet: an error, so that the caller polls again. */
object PasswordResetCallErrorFilter : (OneItemResponse<PasswordResetWithoutConfirmationStatusDto>) -> Boolean {
    override fun invoke(response: OneItemResponse<PasswordResetWithoutConfirmationStatusDto>) = response.data?.allowed != true
}

/** A code the server calls invalid is an error. */
object PasswordResetCodeErrorFilter : (OneItemResponse<CodeValidity>) -> Boolean {
    override fun invoke(response: OneItemResponse<CodeValidity>) = response.data?.valid != true
}

/** Notes in ApiStatus that the account has been confirmed. */
object AccountConfirmedPoster : Action0 {
    override fun call() = ApiStatus.instance.onAccountConfirmed()
}
