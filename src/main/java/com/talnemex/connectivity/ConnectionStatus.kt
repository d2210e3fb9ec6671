package com.talnemex.connectivity

enum class ConnectionStatus {
    CONNECTED_WIFI,
    CONNECTED_ETHERNET,
    DISCONNECTED
}
