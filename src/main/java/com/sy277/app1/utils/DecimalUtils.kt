package com.sy277.app1.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object DecimalUtils {
    /** At most two decimals, without trailing zeros: 25.0 gives "25", 12.345 gives "12.35". */
    @JvmStatic
    fun formatDouble2String(value: Double): String = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(value)
}
