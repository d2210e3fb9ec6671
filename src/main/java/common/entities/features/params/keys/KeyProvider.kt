package common.entities.features.params.keys

/** A value that is stored and looked up by a stable string key. */
interface KeyProvider {
    val key: String
}
