package com.sy277.app.core.data.model.jump

import com.sy277.app.core.data.model.BaseVo

/** The game detail page's banner. */
class GameDetailAdResult : BaseVo() {
    var data: AppJumpInfoBean? = null
}
