package com.talnemex.v3.items

/** The social networks a user may sign in with. */
enum class SocialType {
    FACEBOOK,
    VK
}
