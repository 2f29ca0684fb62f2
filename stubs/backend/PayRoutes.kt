// Part of the backend stand-in (see Backend.kt): the 88-VIP page data, the pay config, and the
// payment, a plain stand-in that always answers unpaid; only a test's own call (setPaid) makes it pay.
package backend

import com.google.gson.JsonObject
import java.time.LocalDate

object PayRoutes {
    fun register(b: Backend) {
        b.route("index.php/Vip88/index") { call ->
            val vip = call.state.obj("vip88")
            val paid = call.state.obj("pay").arr("orders").objects().count { it.str("goods") == "vip88" && it.int("paid") == 1 }
            ok(JsonObject().apply {
                addProperty("totalCount", (vip.int("opened") + paid).toString())
                add("yearvipdata", vip.obj("yearvipdata"))
            })
        }
        b.route("index.php/Vip88/detail") { call ->
            val year = call.state.obj("vip88").obj("yearvipdata")
            val html = "<html><body><h3>88 VIP</h3><p>${year.obj("no1").str("price")} / ${year.obj("no2").str("rate")}</p></body></html>"
            Raw(html.toByteArray(), "text/html; charset=utf-8")
        }
        b.route("index.php/Pay/config") { call ->
            val pay = call.state.obj("pay")
            val payDay = level(pay.obj("pay_day"))
            ok(JsonObject().apply {
                listOf("store", "rates", "pay_types", "pay_rate", "default_index").forEach { add(it, pay.get(it)) }
                addProperty("is_pay_day", if (payDay.arr("days").any { it.asInt == LocalDate.now().dayOfMonth }) 1 else 0)
                add("pay_day", payDay)
                addProperty("glodra_bonus", pay.obj("glodra").int("on"))
                add("glodra", level(pay.obj("glodra")))
            })
        }
        b.route("index.php/Pay/pay") { call ->
            val user = call.requireUser()
            val pay = call.state.obj("pay")
            val orders = pay.arr("orders")
            val order = JsonObject().apply {
                addProperty("order_id", orders.size() + 1)
                addProperty("uid", user.int("uid"))
                listOf("goods", "pay_type", "currency").forEach { addProperty(it, call.str(it)) }
                addProperty("amount", call.int("amount"))
                addProperty("paid", if (pay.get("paid")?.asBoolean == true) 1 else 0)
            }
            orders.add(order)
            ok(order)
        }
    }

    /** A promotion's tiers with condition, the amount its lowest tier needs. */
    private fun level(l: JsonObject) = l.deepCopy().apply {
        addProperty("condition", l.arr("list").objects().minOfOrNull { it.get("amount").asBigDecimal })
    }

    /** For tests only: from now on the payment stand-in answers paid (or unpaid again). */
    fun setPaid(b: Backend, paid: Boolean = true) = b.state.obj("pay").addProperty("paid", paid)
}
