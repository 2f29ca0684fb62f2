package com.sy277.app.core.data.model

import com.sy277.app.core.data.model.splash.SplashVo

/** The app's init data: the home menu, the header style, the search hints and the unread count. */
class InitDataVo : BaseVo() {
    var data: DataBean? = null

    class DataBean {
        var menu: List<MenuItem>? = null
        var header: SplashVo.AppStyleVo.HeaderInfo? = null
        var search_hint: List<String>? = null
        var msg_count = 0
        var gm_control = 0
        var cloud_game = 0
    }

    /** One tab of the home menu: a picture or a title; type names the page it shows. */
    class MenuItem {
        var type: String? = null
        var pic: String? = null
        var title: String? = null
    }
}
