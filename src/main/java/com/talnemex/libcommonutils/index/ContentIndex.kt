package com.talnemex.libcommonutils.index

/** A content page offered for app indexing: its slug, its app path and its readable title. */
data class ContentIndex(val slug: String?, val path: String, val title: String)
