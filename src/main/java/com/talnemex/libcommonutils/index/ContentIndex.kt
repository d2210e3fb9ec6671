package com.talnemex.libcommonutils.index

import java.io.Serializable

/** A content page for app indexing: its slug, its path in the app's links, and its title. */
data class ContentIndex(val slug: String?, val path: String, val title: String) : Serializable
