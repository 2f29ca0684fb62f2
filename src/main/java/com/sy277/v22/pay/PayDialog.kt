/*
 * Runs the pay dialog. show inflates a fresh binding, wires the amount grid, the amount field and
 * the pay button, shows the dialog and then requests Pay/config. init fills PayCurrencyData and
 * the PayDataHelper statics, adds one radio per pay type and clicks the first. select updates the
 * chosen type, currency, rate and amount list. mVb identity is the shared guard: late callbacks
 * act only if mVb is still the binding they started with.
 */
package com.sy277.v22.pay

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import com.sy277.app.R
import com.sy277.app.core.data.model.pay.PayConfigVo
import com.sy277.app.core.data.model.pay.PayOrderVo
import com.sy277.app.core.data.model.pay.PayTypeChild
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.core.tool.ToastT
import com.sy277.app.core.view.pay.StoreAdapter
import com.sy277.app.databinding.DialogPayBinding
import com.sy277.app.network.Api
import com.sy277.app1.AppModel
import com.sy277.app2.utils.I18nHelper
import com.sy277.v22.PayDataHelper

/**
 * The pay dialog (PayDataHelper.payDialog): the pay types, the amount list and field, the price and
 * the pay-day / bonus line of PayCurrencyData, and the pay button. mVb is set while it is shown.
 */
class PayDialog {
    /**
     * Set on show and cleared on dismiss, but only while it still holds that dialog's binding.
     */
    var mVb: DialogPayBinding? = null
    val data = PayCurrencyData()
    private var dialog: Dialog? = null
    private var goods = ""
    /**
     * Created once per PayDialog and reused across shows. Picking an amount writes it into the
     * current field, which then runs processAmount.
     */
    private val adapter = StoreAdapter { mVb?.etAmount?.setText(it.toString()) }

    /** Opens the dialog to pay for goods, with the pay config from the API. */
    fun show(activity: Activity, goods: String) {
        this.goods = goods
        val vb = DialogPayBinding.inflate(activity.layoutInflater)
        mVb = vb
        vb.rvAmount.layoutManager = GridLayoutManager(activity, 3)
        vb.rvAmount.adapter = adapter
        // Empty or non-numeric text counts as 0. For example, "12a" gives 0.
        vb.etAmount.doAfterTextChanged { data.processAmount(it.toString().toIntOrNull() ?: 0) }
        vb.tvPay.setOnClickListener { pay() }
        dialog = Dialog(activity).apply {
            setContentView(vb.root)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The identity check stops the dismissal of an older dialog from clearing a newer
            // dialog's binding.
            setOnDismissListener { if (mVb === vb) mVb = null }
            show()
        }
        Api.request("Pay/config", emptyMap(), PayConfigVo::class.java, object : OnBaseCallback<PayConfigVo>() {
            override fun onSuccess(data: PayConfigVo?) {
                val config = data?.data
                // The config is applied only if this same binding is still showing. A response
                // that arrives after dismissal, or after a later show, is ignored.
                if (data?.isStateOK == true && config != null && mVb === vb) init(vb, config)
            }
        })
    }

    private fun init(vb: DialogPayBinding, config: PayConfigVo.DataBean) {
        // Currencies and rates are loaded before any pay type is selected, because select reads
        // them.
        data.processCurrencyList(config.store)
        data.initRates(config.rates)
        AppModel.payRates = config.pay_rate.orEmpty()
        PayDataHelper.getInstance().defaultIndex = config.default_index
        PayDataHelper.isPayDay = config.is_pay_day == 1
        PayDataHelper.payDayLevel = config.pay_day
        PayDataHelper.glodraBonus = config.glodra_bonus == 1
        PayDataHelper.glodraLevel = config.glodra
        // One radio per pay type, where a null list gives none. After the loop the first radio is
        // clicked, which runs select for the first type. With no types, nothing is selected.
        config.pay_types.orEmpty().forEach { type ->
            vb.rgType.addView(RadioButton(vb.root.context).apply {
                text = type.name
                setOnClickListener { select(type) }
            })
        }
        (vb.rgType.getChildAt(0) as? RadioButton)?.performClick()
    }

    /** Chooses a pay type: its currency, rate and amount list, and the default amount of that list. */
    fun select(type: PayTypeChild) {
        val helper = PayDataHelper.getInstance()
        // The type is stored first, so the promotion checks in PayDataHelper see the new pay type.
        helper.currentPayTypeBean = type
        data.setCurrency(type)
        data.freshRate(mVb?.etAmount, adapter)
        // mCurrency is read only after setCurrency has run for this type.
        adapter.setData(data.getStoreGoodsList(type, helper.mCurrency))
        // Restores the position held in PayDataHelper.CURRENT_ITEM in the new list.
        adapter.pick(PayDataHelper.CURRENT_ITEM)
    }

    private fun pay() {
        val helper = PayDataHelper.getInstance()
        // pay_type is null if no type has been selected. The amount is whatever PayDataHelper
        // currently holds.
        val params = mapOf(
            "goods" to goods, "pay_type" to helper.currentPayTypeBean?.payType,
            "currency" to helper.mCurrency, "amount" to helper.mAmount,
        )
        Api.request("Pay/pay", params, PayOrderVo::class.java, object : OnBaseCallback<PayOrderVo>() {
            override fun onSuccess(data: PayOrderVo?) {
                // A null or failed response shows the server message. paid 1 shows success and
                // closes the dialog. Any other paid value shows a warning and leaves the dialog
                // open for another try.
                when {
                    data?.isStateOK != true -> ToastT.error(data?.msg)
                    data.data?.paid == 1 -> ToastT.success(I18nHelper.getStr(R.string.pay_paid)).also { dialog?.dismiss() }
                    else -> ToastT.warning(I18nHelper.getStr(R.string.pay_unpaid))
                }
            }
        })
    }
}
