package com.sy277.app1

import android.annotation.SuppressLint
import com.sy277.app.BaseApp
import java.util.Locale

/**
 * The app's global state. The server flags come with the init data.
 */
object AppModel {
    /** Review ("GM") mode: hides the media, the transaction entry, and shows gameicon2. */
    @JvmField
    var GMControl = false

    @JvmField
    var cloudGameControl = false

    var searchText = ""
        private set

    var newGamePageIndex = 0
        private set

    /** The status bar's height in dp. */
    @JvmStatic
    val statusBarHeight: Int
        @SuppressLint("DiscouragedApi", "InternalInsetResource")
        get() {
            val res = BaseApp.mInstance.resources
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id == 0) 0 else (res.getDimensionPixelSize(id) / res.displayMetrics.density).toInt()
        }

    @JvmStatic
    fun isCN(): Boolean = Locale.getDefault().country.equals("CN", ignoreCase = true)

    @JvmStatic
    fun getGMControl(): Boolean = GMControl

    @JvmStatic
    fun getCloudGameControl(): Boolean = cloudGameControl

    @JvmStatic
    fun setSearchText(text: String) {
        searchText = text
    }

    @JvmStatic
    fun setNewGamePageIndex(index: Int) {
        newGamePageIndex = index
    }

    /** The price rate of each pay type (from the pay config). */
    var payRates: Map<Int, Double> = emptyMap()

    /** The price rate of a pay type; 0 when the pay config names none. */
    @JvmStatic
    fun getRate(payType: Int): Double = payRates[payType] ?: 0.0
}
