package com.talnemex.v3.items

/**
 * The head of the main menu: the current profile (null when none), whether the user must sign in or
 * is signed in, whether the profiles are shown, and whether the app is offline.
 */
data class MenuHeader(
    val currentProfile: ProfileItem?,
    val isAuthRequired: Boolean,
    val isAuthorized: Boolean,
    val profilesShown: Boolean,
    val offline: Boolean
)
