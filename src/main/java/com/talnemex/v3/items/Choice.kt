package com.talnemex.v3.items

/** A value picked from [values]: [selected] is the current one (or none), [onSelect] picks another. */
class Choice<T>(
    val values: List<T>,
    val selected: T?,
    val onSelect: (T) -> Unit
)
