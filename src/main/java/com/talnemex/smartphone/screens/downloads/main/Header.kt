/*
 * Section header for completed or active downloads, keyed by that flag.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.difflist.WithId

data class Header(val completed: Boolean) : WithId {
    override val id = if (completed) "header_completed" else "header_active"
}
