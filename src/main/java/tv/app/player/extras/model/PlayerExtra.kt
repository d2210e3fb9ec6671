package tv.app.player.extras.model

/** A named value handed to the player with a stream (content id, analytics ids, ...). */
interface PlayerExtra {
    val key: String
    val value: String
}
