package com.sy277.v30.cloud.model

import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.network.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CloudGameInfoVo : BaseVo() {
    var data: DataBean? = null

    class DataBean {
        var screen: String? = null
    }
}

/** Asks the cloud service how a cloud game is shown. */
class CloudGameHelper {
    /** cb gets true for a landscape game, false otherwise; it runs off the main thread. */
    fun getCloudGameInfo(cloudGameId: String, cb: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val vo = Api.call<CloudGameInfoVo>("Cloud/info", mapOf("code" to cloudGameId), CloudGameInfoVo::class.java)
            cb(vo?.data?.screen == "landscape")
        }
    }
}
