package com.talnemex.leanback.items

import com.talnemex.v3.items.SettingsPageItemBase

/** A settings card that opens a screen of the TV platform rather than one of the app. */
interface LeanbackItem : SettingsPageItemBase
