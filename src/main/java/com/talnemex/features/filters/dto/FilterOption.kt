package com.talnemex.features.filters.dto

/** A value a content list can be filtered by (GET /v1/filters.json). */
class FilterOption(val id: String = "", val name: String? = null, val type: String? = null)
