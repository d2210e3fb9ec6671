package com.talnemex.v3.items

/** The social networks a user may sign in with. */
enum class SocialType {
    FACEBOOK,
    VK;

    /** The network's name as the server and analytics spell it. */
    val value: String
        get() = name.lowercase()
}
