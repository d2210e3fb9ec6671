package com.talnemex.v3.dto

/** GET /v1/streams/{type}/{id}.json: where to play a content from, and the position to start at. */
class StreamDto(val url: String = "", val startPosition: Long = 0)
