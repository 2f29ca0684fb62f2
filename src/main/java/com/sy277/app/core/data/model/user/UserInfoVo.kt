package com.sy277.app.core.data.model.user

import com.sy277.app.core.data.model.BaseVo

class UserInfoVo : BaseVo() {
    var data: DataBean? = null

    /** The signed-in user's profile. */
    class DataBean {
        var uid = 0
        var username: String? = null
        var token: String? = null
        var user_nickname: String? = null
        var user_icon: String? = null
        var mobile: String? = null
        var real_name: String? = null
        var idcard: String? = null
        var is_child = 0
    }
}
