/*
 * Copies the welfare-related fields of a GameInfoVo into DetailFuliVo. Null coupon and card lists
 * become empty lists, and the coupon count is derived from the list rather than read from the vo.
 */
package com.sy277.app1.model.game

import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app1.model.main.recommend.CouponInfoVo

data class DetailFuliVo(
    val fuLiBiEnable: Boolean,                          //福利币使用开关
    val dot1Coupon: Boolean,            //0.1折优惠券开关
    val rate: Int,                      //福利币兑换比例
    val coupons: List<CouponInfoVo>,                //福利卷信息列表
    val cards: List<GameInfoVo.CardlistBean>,       //卡信息列表
    val couponTotal: String,
    val couponCount: String,
    val gameId: Int,
    val is0d1z: Boolean,
) {
    companion object {
        fun from(vo: GameInfoVo): DetailFuliVo {
            // couponCount is the size of coupon_list as text, so three coupons give "3" and a null
            // list gives "0". couponTotal is passed through unchanged. dot1Coupon reads
            // isApplyCoupon01, while is0d1z calls isApplyCoupon01().
            return DetailFuliVo(
                fuLiBiEnable = vo.isWelfareCoinCanUse(),
                dot1Coupon = vo.isApplyCoupon01,
                rate = vo.benefitCoinCoefficient,

                coupons = vo.coupon_list ?: arrayListOf(),  //福利卷信息列表
                cards = vo.cardlist ?: arrayListOf(),//卡信息列表

                couponTotal = vo.coupon_amount,    //福利卷总额
                couponCount = (vo.coupon_list?.size ?: 0).toString(), //福利卷数量
                gameId = vo.gameid,
                is0d1z = vo.isApplyCoupon01(),
            )
        }
    }
}
