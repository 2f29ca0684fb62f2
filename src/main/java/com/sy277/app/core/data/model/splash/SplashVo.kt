package com.sy277.app.core.data.model.splash

class SplashVo {
    class AppStyleVo {
        /** The server-set style of the home header: tab colours and the download and message icons. */
        class HeaderInfo {
            var default_color: String? = null
            var selected_color: String? = null
            var xz_bg: String? = null
            var news_bg: String? = null
        }
    }
}
