package com.sy277.app.core.data.model.jump

/** Where a banner or an ad leads: page_type ("web", "game", ...) and its param, with its picture. */
class AppJumpInfoBean {
    var page_type: String? = null
    var param: String? = null
    var pic: String? = null
}
