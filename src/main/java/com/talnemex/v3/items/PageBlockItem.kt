package com.talnemex.v3.items

import java.io.Serializable

/** One block of a page of blocks. */
data class PageBlockItem(val id: String, val title: String?, val type: PageBlockType) : Serializable
