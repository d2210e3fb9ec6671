package com.talnemex.app

/**
 * Keys of the menu pages that features add to the API-defined pages.
 */
object PageKeys {
    const val SCENARIOS = "scenarios"
    const val SMART_DEVICES = "smart_devices"
    const val SMART_HOME = "smart_home"
}
