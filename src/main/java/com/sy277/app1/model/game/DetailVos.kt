package com.sy277.app1.model.game

import com.sy277.app.core.data.model.game.GameInfoVo
import java.math.BigDecimal
import java.time.Instant

/** The game's activities and news: on the detail page and atop the community tab. */
class DetailActivityVo(val list: List<GameInfoVo.NewslistBean>) {
    companion object {
        fun from(vo: GameInfoVo) = DetailActivityVo(vo.newslist.orEmpty())
    }
}

/** More games of the game's developer. */
class DetailCpVo(val cs: List<GameInfoVo>) {
    companion object {
        fun from(vo: GameInfoVo) = DetailCpVo(vo.cp_list.orEmpty())
    }
}

/** Games the player may also like. */
class DetailLikeVo(val list: List<GameInfoVo>) {
    companion object {
        fun from(vo: GameInfoVo) = DetailLikeVo(vo.like_list.orEmpty())
    }
}

/** The launch notice. */
class DetailOnlineVo(val text: String) {
    companion object {
        fun from(vo: GameInfoVo) = DetailOnlineVo(vo.online_text.orEmpty())
    }
}

/** The game's discount and flash sale. */
class DetailDiscountVo(
    val showDiscount: Int, val hideDiscountLabel: Int, val flashType: Int,
    private val discount: Float, private val flashDiscount: Float, private val flashEnd: Long
) {
    /** 1 while a flash sale runs, else 0. */
    fun isFlash(): Int = if (flashType > 0 && flashEnd > Instant.now().epochSecond) 1 else 0

    /** The rate in tenths with 折: the rate of now (the flash rate during a sale), or with now false the usual one. */
    fun discountStr(now: Boolean = true): String =
        BigDecimal((if (now && isFlash() == 1) flashDiscount else discount).toString()).multiply(BigDecimal.TEN)
            .stripTrailingZeros().toPlainString() + "折"

    companion object {
        fun from(vo: GameInfoVo) =
            DetailDiscountVo(vo.show_discount, vo.hide_discount_label, vo.flash_type, vo.discount, vo.flash_discount, vo.flash_endtime)
    }
}

/** The header row of the comments. */
class DetailTitleVo

/** The row that ends the comments. */
class DetailFooterVo

/** The Q&A and players row of the community tab. */
class GameQaVo(val questionCount: Int, val answerCount: Int, val playCount: Int, val playCountStr: String, val gameId: Int)
