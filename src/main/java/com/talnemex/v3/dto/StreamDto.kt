package com.talnemex.v3.dto

/** GET /v1/streams/{type}/{id}.json: where to play a content from, the position to start at and its ads. */
class StreamDto(val url: String = "", val startPosition: Long = 0, val ads: AdsParamsItem? = null)
