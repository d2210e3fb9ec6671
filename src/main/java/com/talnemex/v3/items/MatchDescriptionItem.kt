/*
 * Pairs a match description's HTML with the id that WithId requires.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

data class MatchDescriptionItem(override val id: String,
                                val descriptionHtml: String) : WithId
