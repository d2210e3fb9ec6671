package com.talnemex.v3.utils

/** The kind of device the app runs on, as the analytics name it. */
enum class DeviceType { MOBILE, TABLET, STB, SMARTTV, OTHER }
