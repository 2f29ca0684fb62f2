package com.sy277.app.core.data.model.activity

import com.sy277.app.core.data.model.BaseVo

/** A page of the welfare centre's activities. */
class ActivityInfoListVo : BaseVo() {
    var data: List<DataBean>? = null

    /** One activity: its page (empty: none), poster, title and publish time (epoch seconds). */
    class DataBean {
        var url: String = ""
        var pic: String? = null
        var title: String? = null
        var fabutime: String? = null
    }
}
