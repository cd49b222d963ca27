package com.dratavo.code.models

// LED the camera lights for a capture
enum class LedInfo {
    NONE, VSL, UVL, XPL
}
