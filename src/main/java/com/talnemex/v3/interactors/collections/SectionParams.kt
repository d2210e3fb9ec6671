package com.talnemex.v3.interactors.collections

/** One FAQ section of one platform, as the API names both. */
data class SectionParams(val platform: String, val section: String)
