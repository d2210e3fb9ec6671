/*
 * Program-guide state for an entry: a loaded event, still loading, or unavailable.
 */
package com.talnemex.v3.items

sealed class EpgInfo {
    data class Loaded(val event: RawEventItem) : EpgInfo()
    object Unavailable : EpgInfo()
    object Loading : EpgInfo()
}
