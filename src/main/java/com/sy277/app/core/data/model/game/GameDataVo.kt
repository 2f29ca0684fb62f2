package com.sy277.app.core.data.model.game

import com.sy277.app.core.data.model.BaseVo

/** A game's detail (or its "like" list) from the API. */
class GameDataVo : BaseVo() {
    var data: GameInfoVo? = null
}

/** The result of toggling a booking: op "reserve" when now booked; a coupon may come with it. */
class GameAppointmentOpVo : BaseVo() {
    var data: DataBean? = null

    class DataBean {
        var op: String? = null
        var coupon_info: CouponInfo? = null
    }

    class CouponInfo {
        var coupon_name: String? = null
    }
}
