package com.sy277.v22

import com.sy277.app.core.data.model.pay.GlodraLevel
import com.sy277.app.core.data.model.pay.PayTypeChild
import com.sy277.v22.pay.PayDialog

/**
 * The pay dialog's state: the currency and its rate, the amount, the chosen pay type, and the
 * pay-day and bonus promotions of the pay config.
 */
class PayDataHelper {
    var mCurrency = "TWD"
    var mCurrentRate = 0f
    var mAmount = 0
    /** The amount preset selected when a pay type is chosen. */
    var defaultIndex = 0
    var currentPayTypeBean: PayTypeChild? = null

    companion object {
        private val instance = PayDataHelper()

        @JvmStatic
        fun getInstance() = instance

        /** The selected entry of the amount list. */
        @JvmField
        var CURRENT_ITEM = 0

        @JvmField
        val payDialog = PayDialog()

        /** Today is a pay day (the pay config says). */
        @JvmField
        var isPayDay = false

        @JvmField
        var payDayLevel: GlodraLevel? = null

        /** The bonus promotion is on. */
        @JvmField
        var glodraBonus = false

        @JvmField
        var glodraLevel: GlodraLevel? = null

        /** The chosen pay type takes part in the pay-day promotion. */
        @JvmStatic
        fun isPayDayType() = payDayLevel?.pay_types?.contains(instance.currentPayTypeBean?.payType) == true

        /** The chosen pay type takes part in the bonus promotion. */
        val isBonusPayType get() = glodraLevel?.pay_types?.contains(instance.currentPayTypeBean?.payType) == true
    }
}
