/*
 * Holds the purchase amounts and conversion rates for each supported currency code, and turns a
 * chosen amount into the figures shown in the shared pay dialog. processCurrencyList fills the
 * per-code StoreBean lists from a StoreDataBean, and initRates fills the per-code rates from a
 * RateBean; both must run before freshRate, which indexes the lists and reads the rates.
 * setCurrency and freshRate write the chosen code and rate into the PayDataHelper singleton.
 * processAmount reads that rate back, so the rate must be set before an amount is processed. It
 * then writes the amount, price and bonus text into PayDataHelper.payDialog's view binding.
 */
package com.sy277.v22.pay

import android.text.InputFilter
import android.view.View
import android.widget.EditText

import com.sy277.app.R
import com.sy277.app.core.data.model.pay.GlodraPayRate
import com.sy277.app.core.data.model.pay.PayTypeChild
import com.sy277.app.core.data.model.pay.RateBean
import com.sy277.app.core.data.model.pay.StoreBean
import com.sy277.app.core.data.model.pay.StoreDataBean
import com.sy277.app.core.view.pay.StoreAdapter
import com.sy277.app1.AppModel
import com.sy277.app2.utils.I18nHelper
import com.sy277.v22.PayDataHelper
import com.sy277.v25.data.PayDayLimitHelper

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

class PayCurrencyData {
    /**
     * processAmount multiplies an amount by one of these rates to get its price. Each rate stays
     * 0f until initRates sets it, and a 0f rate makes every price for that code 0.
     */
    var mRateBnd = 0f
    var mRateBrl = 0f
    var mRateBuk = 0f
    var mRateHkd = 0f
    var mRateIdr = 0f
    var mRateKhr = 0f
    var mRateLak = 0f
    var mRateMyr = 0f
    var mRatePhp = 0f
    var mRateSgd = 0f
    var mRateThb = 0f
    var mRateTwd = 0f
    var mRateUsd = 0f
    var mRateVnd = 0f

    /**
     * Each list below holds the amounts offered for one code. processCurrencyList clears and
     * refills each list in place, so a reference already returned by getStoreGoodsList or given to
     * an adapter sees the new contents.
     */
    val cnyList = mutableListOf<StoreBean>()

    /**
     * Filled from the credit field, not from myr, yet its beans carry the MYR code.
     * getStoreGoodsList returns it only for payType2 "302".
     */
    val molCreditList = mutableListOf<StoreBean>()
    val twdList = mutableListOf<StoreBean>()
    val usdList = mutableListOf<StoreBean>()
    val myrList = mutableListOf<StoreBean>()
    val idrList = mutableListOf<StoreBean>()
    val sgdList = mutableListOf<StoreBean>()
    val hkdList = mutableListOf<StoreBean>()
    val thbList = mutableListOf<StoreBean>()
    val vndList = mutableListOf<StoreBean>()
    val phpList = mutableListOf<StoreBean>()

    val bukList = mutableListOf<StoreBean>()
    val khrList = mutableListOf<StoreBean>()
    val lakList = mutableListOf<StoreBean>()
    var bndList = mutableListOf<StoreBean>()
    val brlList = mutableListOf<StoreBean>()

    /**
     * Rebuilds every list from mData; a null mData, or a null field in it, leaves the matching
     * list empty. Each list is cleared before it is refilled, so calling this twice does not
     * duplicate entries. A null element inside a field throws NullPointerException at the !!, and
     * every list handled after that point keeps its earlier contents.
     */
    fun processCurrencyList(mData: StoreDataBean?) {
        val cny = mData?.cny ?: mutableListOf()
        cnyList.clear()
        for (amount in cny) {
            cnyList.add(StoreBean("CNY", amount!!, ""))
        }
        val twd = mData?.twd ?: mutableListOf()
        twdList.clear()
        for (amount in twd) {
            twdList.add(StoreBean("TWD", amount!!, ""))
        }
        val credit = mData?.credit ?: mutableListOf()
        molCreditList.clear()
        for (amount in credit) {
            molCreditList.add(StoreBean("MYR", amount!!, ""))
        }
        val usd = mData?.usd ?: mutableListOf()
        usdList.clear()
        for (amount in usd) {
            usdList.add(StoreBean("USD", amount!!, ""))
        }
        val myr = mData?.myr ?: ArrayList<Int>()
        myrList.clear()
        for (amount in myr) {
            myrList.add(StoreBean("MYR", amount!!, ""))
        }

        val sgd = mData?.sgd ?: ArrayList<Int>()
        sgdList.clear()
        for (amount in sgd) {
            sgdList.add(StoreBean("SGD", amount!!, ""))
        }
        val hkd = mData?.hkd ?: ArrayList<Int>()
        hkdList.clear()
        for (amount in hkd) {
            hkdList.add(StoreBean("HKD", amount!!, ""))
        }
        val idr = mData?.idr ?: ArrayList<Int>()
        idrList.clear()
        for (amount in idr) {
            idrList.add(StoreBean("IDR", amount!!, ""))
        }
        val thb = mData?.thb ?: ArrayList<Int>()
        thbList.clear()
        for (amount in thb) {
            thbList.add(StoreBean("THB", amount!!, ""))
        }
        val vnd = mData?.vnd ?: ArrayList<Int>()
        vndList.clear()
        for (amount in vnd) {
            vndList.add(StoreBean("VND", amount!!, ""))
        }
        val php = mData?.php ?: ArrayList<Int>()
        phpList.clear()
        for (amount in php) {
            phpList.add(StoreBean("PHP", amount!!, ""))
        }
        val buk = mData?.buk ?: ArrayList<Int>()
        bukList.clear()
        for (amount in buk) {
            bukList.add(StoreBean("BUK", amount!!, ""))
        }
        val khr = mData?.khr ?: ArrayList<Int>()
        khrList.clear()
        for (amount in khr) {
            khrList.add(StoreBean("KHR", amount!!, ""))
        }
        val lak = mData?.lak ?: ArrayList<Int>()
        lakList.clear()
        for (amount in lak) {
            lakList.add(StoreBean("LAK", amount!!, ""))
        }
        val bnd = mData?.bnd ?: ArrayList<Int>()
        bndList.clear()
        for (amount in bnd) {
            bndList.add(StoreBean("BND", amount!!, ""))
        }
        val brl = mData?.brl ?: ArrayList<Int>()
        brlList.clear()
        for (amount in brl) {
            brlList.add(StoreBean("BRL", amount!!, ""))
        }
    }

    /**
     * Returns the live list, not a copy. A payType2 of "302" takes priority over currency.
     * Otherwise the code is matched exactly and case-sensitively, and any code not listed, for
     * example "twd" or "EUR", falls back to twdList.
     */
    fun getStoreGoodsList(bean: PayTypeChild, currency: String): List<StoreBean> {
        if (bean.payType2 == "302") {
            return molCreditList
        }

        when (currency) {
            "CNY" -> return cnyList
            "TWD" -> return twdList
            "SGD" -> return sgdList
            "MYR" -> return myrList
            "HKD" -> return hkdList
            "IDR" -> return idrList
            "THB" -> return thbList
            "USD" -> return usdList
            "VND" -> return vndList
            "PHP" -> return phpList
            "BUK" -> return bukList

            "KHR" -> return khrList
            "LAK" -> return lakList
            "BND" -> return bndList
            "BRL" -> return brlList
            else -> return twdList
        }
    }

    /**
     * Only the first entry of bean.iso is used. A null or empty iso returns without touching
     * PayDataHelper, so the previous currency and rate stay. Call initRates first, or the rate
     * written here is 0f.
     */
    fun setCurrency(bean: PayTypeChild) {
        bean.iso?.firstOrNull()?.let {
            when (it) {
                "TWD" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateTwd
                }
                "USD" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateUsd
                }
                "MYR" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateMyr
                }
                "SGD" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateSgd
                }
                "HKD" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateHkd
                }
                "PHP" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRatePhp
                }
                "CNY" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    // CNY uses a fixed rate of 1f rather than a field, so an amount of 100 gives a
                    // price of 100 before the pay-type rate is applied.
                    PayDataHelper.getInstance().mCurrentRate = 1f
                }
                "VND" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateVnd
                }
                "THB" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateThb
                }
                "IDR" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateIdr
                }
                "BUK" -> {
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateBuk
                }
                "KHR" -> {//柬埔寨瑞尔
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateKhr
                }
                "LAK" -> {//老挝基普
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateLak
                }
                "BND" -> {//文莱元
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateBnd
                }
                "BRL" -> {//巴西雷亚尔
                    PayDataHelper.getInstance().mCurrency = it
                    PayDataHelper.getInstance().mCurrentRate = mRateBrl
                }
                else -> {
                    // The stored code is forced to "TWD" rather than the unknown value, so a later
                    // freshRate call matches its TWD branch and shows twdList.
                    PayDataHelper.getInstance().mCurrency = "TWD"
                    PayDataHelper.getInstance().mCurrentRate = mRateTwd
                }
            }
        }
    }

    /**
     * A null bean changes nothing, and the earlier rates stay. A non-null bean overwrites every
     * rate field, putting 0f in place of any value the bean lacks.
     */
    fun initRates(bean: RateBean?) {
        bean?.let {
            mRateTwd = it.twdcny ?: 0f
            mRateUsd = it.usdcny ?: 0f
            mRateMyr = it.myrcny ?: 0f
            mRateSgd = it.sgdcny ?: 0f
            mRateVnd = it.vndcny ?: 0f
            mRateThb = it.thbcny ?: 0f
            mRateIdr = it.idrcny ?: 0f
            mRateHkd = it.hkdcny ?: 0f
            mRatePhp = it.phpcny ?: 0f
            mRateBuk = it.bukcny ?: 0f
            mRateKhr = it.khrcny ?: 0f/*柬埔寨瑞尔*/
            mRateLak = it.lakcny ?: 0f/*老挝基普*/
            mRateBnd = it.bndcny ?: 0f/*文莱元*/
            mRateBrl = it.brlcny ?: 0f/*巴西雷亚尔*/
        }
    }

    /**
     * Shows the list for PayDataHelper's current currency in adapter, takes the item at
     * defaultIndex, sets mCurrentRate to that currency's rate and passes the item's amount to
     * processAmount. The currency is uppercased with Locale.US, so "twd" matches here, although
     * getStoreGoodsList would not match it. defaultIndex must be below the chosen list's size.
     * Otherwise the index throws IndexOutOfBoundsException before the adapter or the rate changes.
     */
    fun freshRate(et: EditText?, adapter: StoreAdapter) {
        var amount = 0

        // Input is capped at 5 characters by default. Assigning filters replaces the whole array,
        // so the IDR and VND branches below replace this cap with 7 rather than adding a second
        // filter.
        et?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))

        val defaultIndex = PayDataHelper.getInstance().defaultIndex
        // CURRENT_ITEM is set before any list is read, so it holds defaultIndex even if the lookup
        // below throws.
        PayDataHelper.CURRENT_ITEM = defaultIndex
        PayDataHelper.getInstance().mCurrentRate = when (PayDataHelper.getInstance().mCurrency.uppercase(Locale.US)) {
            "TWD" -> {
                amount = twdList[defaultIndex].amount
                adapter.setData(twdList)
                mRateTwd
            }
            "SGD" -> {
                amount = sgdList[defaultIndex].amount
                adapter.setData(sgdList)
                mRateSgd
            }
            "MYR" -> {
                amount = myrList[defaultIndex].amount
                adapter.setData(myrList)
                mRateMyr
            }
            "HKD" -> {
                amount = hkdList[defaultIndex].amount
                adapter.setData(hkdList)
                mRateHkd
            }
            "IDR" -> {
                et?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(7))

                amount = idrList[defaultIndex].amount
                adapter.setData(idrList)
                mRateIdr
            }
            "THB" -> {
                amount = thbList[defaultIndex].amount
                adapter.setData(thbList)
                mRateThb
            }
            "USD" -> {
                amount = usdList[defaultIndex].amount
                adapter.setData(usdList)
                mRateUsd
            }
            "VND" -> {
                et?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(7))

                amount = vndList[defaultIndex].amount
                adapter.setData(vndList)
                mRateVnd
            }
            "PHP" -> {
                amount = phpList[defaultIndex].amount
                adapter.setData(phpList)
                mRatePhp
            }
            "BUK" -> {
                amount = bukList[defaultIndex].amount
                adapter.setData(bukList)
                mRateBuk
            }

            "KHR" -> {/*柬埔寨瑞尔*/
                amount = khrList[defaultIndex].amount
                adapter.setData(khrList)
                mRateKhr
            }
            "LAK" -> {/*老挝基普*/
                amount = lakList[defaultIndex].amount
                adapter.setData(lakList)
                mRateLak
            }
            "BND" -> {/*文莱元*/
                amount = bndList[defaultIndex].amount
                adapter.setData(bndList)
                mRateBnd
            }
            "BRL" -> {/*巴西雷亚尔*/
                amount = brlList[defaultIndex].amount
                adapter.setData(brlList)
                mRateBrl
            }
            else -> {
                // Any code without a branch lands here and uses myrList and mRateMyr; CNY has no
                // branch in this when, so it also lands here.
                amount = myrList[defaultIndex].amount
                adapter.setData(myrList)
                mRateMyr
            }
        }
        // Runs only after mCurrentRate has been assigned, because processAmount reads the rate
        // back from PayDataHelper.
        processAmount(amount)
    }

    /**
     * Stores value as the amount, prices it at mCurrentRate, applies the pay-type rate, then fills
     * the dialog's amount, price and bonus views. The float rate goes through toString before
     * BigDecimal, so 0.2f becomes exactly 0.2 rather than the float's longer binary expansion. If
     * payDialog.mVb is null, every view update is skipped, but mAmount is still stored.
     */
    fun processAmount(value: Int) {//计算钻石数和法币
        PayDataHelper.getInstance().mAmount = value
        //钻石数
        val amount = BigDecimal.valueOf(value.toLong())
        //法币
        val bigCurrent = BigDecimal(PayDataHelper.getInstance().mCurrentRate.toString())
        // For example, value 100 at rate 0.2 gives price = 20.0.
        val price = amount.multiply(bigCurrent)

        //充值金额
        PayDataHelper.payDialog.mVb?.tvAmount?.let {
            // stripTrailingZeros alone would turn 100 into 1E+2; toPlainString then prints it as
            // "100".
            it.text = amount.stripTrailingZeros().toPlainString()
        }
        //购买钻石
        PayDataHelper.payDialog.mVb?.tvRight1?.let {
            it.text = amount.stripTrailingZeros().toPlainString()
        }

        // payTypeRate stays 1.0 when no pay-type bean or payType is set, so the shown price is
        // just price rounded to two places.
        val type = PayDataHelper.getInstance().currentPayTypeBean?.payType
        var payTypeRate = 1.0
        if (PayDataHelper.getInstance().currentPayTypeBean != null && type != null) {
            payTypeRate = AppModel.getRate(type.toInt())
        }
        // A zero or negative rate from AppModel is replaced with 1.0, so it cannot zero out or
        // negate the price.
        if (payTypeRate <= 0) payTypeRate = 1.0
        // HALF_DOWN rounds an exact half down: 1.005 becomes 1.00. For example, price = 20.0 with
        // payTypeRate 1.05 gives 21.000, then 21.00, shown as "21".
        val payPrice = price.multiply(BigDecimal(payTypeRate.toString())).setScale(2, RoundingMode.HALF_DOWN)
        // For example, a payPrice of 21.50 is shown as "21.5".
        PayDataHelper.payDialog.mVb?.tvDaibi?.let {
            it.text = payPrice.stripTrailingZeros().toPlainString()
        }

        //计算额外赠送元宝
        var glodraPayRate: GlodraPayRate?

        if (PayDataHelper.isPayDay && PayDataHelper.isPayDayType()) {
            // The bonus tier is chosen from price, before payTypeRate and rounding. The welfare
            // amount below is computed from payPrice.
            glodraPayRate = PayDataHelper.payDayLevel?.getRate(price)
            // Pay-day bonus is checked first and takes priority over glodraBonus when both apply.
            // A matching tier hides the threshold message and shows the bonus row with tv11
            // visible and tv12 hidden.
            if (glodraPayRate != null) {
                PayDataHelper.payDialog.mVb?.tvPayDay1?.visibility = View.GONE
                PayDataHelper.payDialog.mVb?.trPayDayL?.visibility = View.VISIBLE

                PayDataHelper.payDialog.mVb?.tv11?.visibility = View.VISIBLE
                PayDataHelper.payDialog.mVb?.tv12?.visibility = View.GONE

                // The rate is shown as a whole percent, floored: a rate of 0.155 gives 15.5, then
                // "15". A null rate shows "0".
                PayDataHelper.payDialog.mVb?.tvPercent?.text = (glodraPayRate.rate?.multiply(BigDecimal(100))?.setScale(0, RoundingMode.FLOOR)?.toInt()
                        ?: 0).toString()
                // PayDayLimitHelper computes the welfare text from the tier rate, or from zero
                // when the rate is null, and from payPrice after the pay-type rate and rounding.
                PayDataHelper.payDialog.mVb?.tvWelfareCoin?.text = PayDayLimitHelper.calcWelfare(glodraPayRate.rate
                        ?: BigDecimal.ZERO, payPrice)
            } else {
                // No tier matched, so the bonus row is hidden and tvPayDay1 shows a formatted
                // message with the level's condition, or 0 when payDayLevel is null.
                PayDataHelper.payDialog.mVb?.tvPayDay1?.text = I18nHelper.getStr1(
                    R.string.hex_68a81f2c,
                    (PayDataHelper.payDayLevel?.condition ?: 0).toString(),
                )
                PayDataHelper.payDialog.mVb?.tvPayDay1?.visibility = View.VISIBLE
                PayDataHelper.payDialog.mVb?.trPayDayL?.visibility = View.GONE
            }
        } else if (PayDataHelper.glodraBonus && PayDataHelper.isBonusPayType) {
            // Reached only when the pay-day check fails; the tier is again chosen from the
            // unadjusted price. This branch mirrors the pay-day one but shows tv12 instead of
            // tv11.
            glodraPayRate = PayDataHelper.glodraLevel?.getRate(price)
            if (glodraPayRate != null) {
                PayDataHelper.payDialog.mVb?.tvPayDay1?.visibility = View.GONE
                PayDataHelper.payDialog.mVb?.tv11?.visibility = View.GONE

                PayDataHelper.payDialog.mVb?.tv12?.visibility = View.VISIBLE
                PayDataHelper.payDialog.mVb?.trPayDayL?.visibility = View.VISIBLE

                PayDataHelper.payDialog.mVb?.tvPercent?.text = (glodraPayRate.rate?.multiply(BigDecimal(100))?.setScale(0, RoundingMode.FLOOR)?.toInt()
                        ?: 0).toString()
                PayDataHelper.payDialog.mVb?.tvWelfareCoin?.text = PayDayLimitHelper.calcWelfare(glodraPayRate.rate ?: BigDecimal.ZERO, payPrice)
            } else {
                // As in the pay-day branch, the message uses the level's condition, with 0 when
                // glodraLevel is null.
                PayDataHelper.payDialog.mVb?.tvPayDay1?.text = I18nHelper.getStr1(
                    R.string.hex_68a81f2c,
                    (PayDataHelper.glodraLevel?.condition ?: 0).toString(),
                )
                PayDataHelper.payDialog.mVb?.tvPayDay1?.visibility = View.VISIBLE
                PayDataHelper.payDialog.mVb?.trPayDayL?.visibility = View.GONE
            }
        } else {
            // With neither bonus active, both the message and the bonus row are hidden, so text
            // left over from an earlier call is not visible.
            PayDataHelper.payDialog.mVb?.tvPayDay1?.visibility = View.GONE
            PayDataHelper.payDialog.mVb?.trPayDayL?.visibility = View.GONE
        }
    }
}
