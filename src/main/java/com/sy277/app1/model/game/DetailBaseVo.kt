/*
 * Flattens a GameInfoVo into display-ready detail fields. Nullable text falls back to empty
 * strings or defaults, and two discount strings are built from the flags that
 * DetailDiscountVo.from reads off the same vo. When the discount is hidden, both strings are
 * empty. Otherwise discountInfo joins a localized tip, the discount text, ", " and a second
 * formatted localized string.
 */
package com.sy277.app1.model.game

import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app1.AppModel
import com.sy277.app2.utils.I18nHelper

data class DetailBaseVo(
    val gameType: Int,
    val name1: String,
    val name2: String,
    val genre: String,
    val size: String,
    val icon: String,
    val intro: String,
    val description: String,
    val discount: String,
    val discountInfo: String,
    val free: Boolean,
    val jiasu: Boolean
) {
    companion object {
        fun from(vo: GameInfoVo): DetailBaseVo {
            val discountVo = DetailDiscountVo.from(vo)
            val discount: String
            val discountInfo: String
            // Blanking needs both showDiscount == 0 and hideDiscountLabel == 1; any other
            // combination builds the strings.
            if (discountVo.showDiscount == 0 && discountVo.hideDiscountLabel == 1) {
                discount = ""
                discountInfo = ""
            } else {
                discount = vo.discountStrWithoutZhe()
                val sb = StringBuilder()
                // The flash tip is used only when flashType is 2 to 5 and isFlash() returns 1.
                // Every other case gets the same string as type 2, so the when's else branch is
                // never reached.
                if (discountVo.flashType in 2..5 && discountVo.isFlash() == 1) {
                    val tip = when (discountVo.flashType) {
                        2 -> I18nHelper.getStr(R.string.code_68a821c7)
                        3 -> I18nHelper.getStr(R.string.code_68a821c8)
                        4 -> I18nHelper.getStr(R.string.code_68a821c9)
                        5 -> I18nHelper.getStr(R.string.code_68a821ca)
                        else -> I18nHelper.getStr(R.string.code_68a821c7)
                    }
                    sb.append(tip)
                } else {
                    sb.append(I18nHelper.getStr(R.string.code_68a821c7))
                }
                sb.append(discountVo.discountStr())
                sb.append(", ")
                // getStr1 formats the resource with discountStr(false), a second rendering of the
                // same discount.
                sb.append(I18nHelper.getStr1(R.string.code_68a821ce,discountVo.discountStr(false)))
                discountInfo = sb.toString()
            }

            // The size falls back to "0.00", so a null client_size gives "0.00MB". When GMControl
            // is set, the icon prefers gameicon2, then gameicon, then ""; otherwise only gameicon
            // is used.
            return DetailBaseVo(
                gameType = vo.game_type,
                name1 = vo.gamename_a.orEmpty(),
                name2 = vo.gamename_b.orEmpty(),
                genre = vo.genre_str.orEmpty(),
                size = "${vo.client_size ?: "0.00"}MB",
                icon = if (AppModel.GMControl) vo.gameicon2 ?: vo.gameicon ?: "" else vo.gameicon.orEmpty(),
                intro = vo.game_summary.orEmpty(),
                description = vo.game_description ?: vo.game_summary ?: "",
                discount = discount,
                discountInfo = discountInfo,
                free = vo.is_free == 1,
                jiasu = vo.game_accelerator == 1
            )
        }
    }
}
