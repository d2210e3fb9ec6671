package com.talnemex.v3.items

/** A card of the settings screen, of the app or of the system. */
typealias SettingsItem = SettingsPageItemBase
