/*
 * A selectable, connectable device entry whose list id is its type name, so two entries of one
 * type share an id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

data class EcoItem(
    val type: Type,
    val icon: Int,
    val title: String = "",
    val connected: Boolean = false,
    val selected: Boolean = false
) : WithId {
    /**
     * For example, CAMERA gives the id "CAMERA".
     */
    override val id: String
        get() = type.toString()

    enum class Type {
        NONE,
        GIEC_LED,
        TEMPERATURE_SENSOR,
        HUMIDITY_SENSOR,
        LUMINOSITY_SENSOR,
        CAMERA,
        WEIGHER,
        DANFOSS_ECO,
        ELECTRICITY_METER
    }
}
