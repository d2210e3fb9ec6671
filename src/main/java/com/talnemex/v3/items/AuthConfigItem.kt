package com.talnemex.v3.items

import com.talnemex.v3.dto.AuthConfigDto

/**
 * How users sign in and register: the sign-in form (IMPLICIT is the one-field simple form), what a
 * username is (phone number, e-mail or free name) with its input format, and the password length.
 */
data class AuthConfigItem(
    val loginFormType: LoginFormType,
    val authType: AuthType,
    val usernameFormat: String?,
    val passwordMinLength: Int,
    val passwordMaxLength: Int
) {
    enum class LoginFormType(val key: String) {
        DEFAULT("default"),
        IMPLICIT("implicit");

        companion object {
            fun find(key: String?): LoginFormType = values().firstOrNull { it.key == key } ?: DEFAULT
        }
    }

    enum class AuthType(val key: String) {
        USERNAME("username"),
        PHONE("phone"),
        EMAIL("email");

        companion object {
            fun find(key: String?): AuthType = values().firstOrNull { it.key == key } ?: USERNAME
        }
    }

    companion object {
        const val DEFAULT_PASSWORD_MIN_LENGTH = 6
        const val DEFAULT_PASSWORD_MAX_LENGTH = 128

        /** Unknown or absent values fall back to the default form, plain usernames and default lengths. */
        fun fromDto(dto: AuthConfigDto) = AuthConfigItem(
            loginFormType = LoginFormType.find(dto.loginFormType),
            authType = AuthType.find(dto.authType),
            usernameFormat = dto.usernameFormat,
            passwordMinLength = dto.passwordMinLength ?: DEFAULT_PASSWORD_MIN_LENGTH,
            passwordMaxLength = dto.passwordMaxLength ?: DEFAULT_PASSWORD_MAX_LENGTH
        )
    }
}
