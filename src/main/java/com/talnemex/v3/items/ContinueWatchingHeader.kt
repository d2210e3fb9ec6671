/*
 * Holds only the header text and does not implement WithId.
 */
package com.talnemex.v3.items

data class ContinueWatchingHeader(val text: String)
