package com.talnemex.libhud

import android.os.Bundle

/** A content the floating player switches to from its media session's queue. */
class HudPlayableContent(val isVod: Boolean, val extras: Bundle?)
