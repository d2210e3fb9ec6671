/*
 * Season row model. Its list id is the season number as text, so 3 gives "3".
 */
package com.talnemex.smartphone.screens.downloads.episodes

import com.talnemex.difflist.WithId

data class SeasonHeader(
        val seasonNumber: Int,
        val markedToDelete: Boolean?
) : WithId {
    override val id = seasonNumber.toString()
}
