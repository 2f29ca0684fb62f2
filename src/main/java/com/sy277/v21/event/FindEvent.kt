package com.sy277.v21.event

/** Asks the home to open its find pages: the game search or the server list. */
class FindEvent private constructor(val isServer: Boolean) {
    companion object {
        @JvmStatic
        fun game() = FindEvent(false)

        @JvmStatic
        fun server() = FindEvent(true)
    }
}
