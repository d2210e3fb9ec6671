package com.talnemex.connectivity

/** The kind of network the device is connected through, or none. */
enum class ConnectionStatus {
    DISCONNECTED,
    CONNECTED_WIFI,
    CONNECTED_ETHERNET,
    CONNECTED_MOBILE
}
