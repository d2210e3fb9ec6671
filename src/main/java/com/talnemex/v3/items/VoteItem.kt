package com.talnemex.v3.items

/** The user's vote on a content: thumbs up or down. */
enum class VoteItem {
    UP,
    DOWN
}
