package com.sy277.app.core.data.model.pay

import com.sy277.app.core.data.model.BaseVo
import java.math.BigDecimal

/** One amount of the pay dialog's amount list, in its currency. */
class StoreBean(val currency: String, val amount: Int, val extra: String)

/** The amount presets of the pay config, per currency (credit: the MOL credit channel, 302). */
class StoreDataBean {
    var cny: List<Int?>? = null
    var twd: List<Int?>? = null
    var credit: List<Int?>? = null
    var usd: List<Int?>? = null
    var myr: List<Int?>? = null
    var sgd: List<Int?>? = null
    var hkd: List<Int?>? = null
    var idr: List<Int?>? = null
    var thb: List<Int?>? = null
    var vnd: List<Int?>? = null
    var php: List<Int?>? = null
    var buk: List<Int?>? = null
    var khr: List<Int?>? = null
    var lak: List<Int?>? = null
    var bnd: List<Int?>? = null
    var brl: List<Int?>? = null
}

/** The exchange rates of the pay config: CNY per unit of each currency. */
class RateBean {
    var twdcny: Float? = null
    var usdcny: Float? = null
    var myrcny: Float? = null
    var sgdcny: Float? = null
    var vndcny: Float? = null
    var thbcny: Float? = null
    var idrcny: Float? = null
    var hkdcny: Float? = null
    var phpcny: Float? = null
    var bukcny: Float? = null
    var khrcny: Float? = null
    var lakcny: Float? = null
    var bndcny: Float? = null
    var brlcny: Float? = null
}

/** One pay type (channel): its name, its ids and the currencies it takes (the first one counts). */
class PayTypeChild {
    var payType: String? = null
    var payType2: String? = null
    var name: String? = null
    var iso: List<String>? = null
}

/** One bonus tier: from amount (CNY) up, rate (a fraction) more is granted. */
class GlodraPayRate {
    var amount: BigDecimal? = null
    var rate: BigDecimal? = null
}

/**
 * A promotion's tiers (the pay-day or the bonus one): the pay types it applies to, and condition,
 * the amount its lowest tier needs.
 */
class GlodraLevel {
    var condition: BigDecimal? = null
    var pay_types: List<String>? = null
    var list: List<GlodraPayRate>? = null

    /** The highest tier that amount reaches, or null. */
    fun getRate(amount: BigDecimal): GlodraPayRate? =
        list.orEmpty().filter { (it.amount ?: BigDecimal.ZERO) <= amount }.maxByOrNull { it.amount ?: BigDecimal.ZERO }
}

/** The pay config: the amounts, rates, pay types and their rates, and the pay-day and bonus promotions. */
class PayConfigVo : BaseVo() {
    var data: DataBean? = null

    class DataBean {
        var store: StoreDataBean? = null
        var rates: RateBean? = null
        var pay_types: List<PayTypeChild>? = null
        var pay_rate: Map<Int, Double>? = null
        var default_index = 0
        var is_pay_day = 0
        var pay_day: GlodraLevel? = null
        var glodra_bonus = 0
        var glodra: GlodraLevel? = null
    }
}

/** The answer to a payment: the order and whether it was paid. */
class PayOrderVo : BaseVo() {
    var data: DataBean? = null

    class DataBean {
        var order_id = 0
        var paid = 0
    }
}
