package com.sy277.app

object AppBuildConfig {
    /** The build flavour's update id; 48 hides the transaction entry of the home. */
    const val APP_UPDATE_ID = "1"

    /** The API base URL: the system property sy277.api, else the game-box host. */
    @JvmStatic
    val API_URL: String
        get() = (System.getProperty("sy277.api") ?: "https://appapi.gamebox.example").trimEnd('/')
}
