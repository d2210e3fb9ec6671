package com.talnemex.v3.dto

/** GET /v1/auth_config.json: how users sign in and register on this service. */
class AuthConfigDto(
    val loginFormType: String? = null,
    val authType: String? = null,
    val usernameFormat: String? = null,
    val passwordMinLength: Int? = null,
    val passwordMaxLength: Int? = null
)
