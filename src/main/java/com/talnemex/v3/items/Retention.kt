package com.talnemex.v3.items

import com.talnemex.data.meta.popup.Popup
import com.talnemex.data.meta.popup.PopupAction

/** The server's popup offered instead of unsubscribing at once, with what to do on each of its actions. */
class Retention(val popup: Popup, val onActionClick: (PopupAction) -> Unit)
