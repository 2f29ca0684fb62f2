package com.sy277.v25.data

import java.math.BigDecimal
import java.math.RoundingMode

object PayDayLimitHelper {
    /** The welfare coins a tier's rate grants on a paid amount, cut to two places. */
    @JvmStatic
    fun calcWelfare(rate: BigDecimal, amount: BigDecimal): String =
        amount.multiply(rate).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
}
