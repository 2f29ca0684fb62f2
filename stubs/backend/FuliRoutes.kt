// Part of the backend stand-in (see Backend.kt): the welfare centre. Daily sign-in (signed dates per
// user, a reward per weekday) with a 7-day strip around today, and the paged activity list.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object FuliRoutes {
    fun register(b: Backend) {
        b.route("index.php/Fuli/sign_info") { call -> ok(info(call, LocalDate.now())) }
        b.route("index.php/Fuli/sign") { call ->
            val signed = signs(call, call.requireUser())
            val today = LocalDate.now()
            if (signed.any { it.asString == today.toString() }) fail("今天已签到")
            else {
                signed.add(today.toString())
                ok(info(call, today), "签到成功 +${reward(call, today)}")
            }
        }
        b.route("index.php/Fuli/activity_list") { call ->
            val size = call.int("pagecount", 12)
            val page = call.int("page", 1).coerceAtLeast(1)
            ok(array(fuli(call).arr("activities").drop((page - 1) * size).take(size)))
        }
        b.route("index.php/Fuli/activity") { call ->
            val vo = fuli(call).arr("activities").objects().getOrNull(call.int("id") - 1)
            Raw(vo?.let { "<html><body><h1>${it.str("title")}</h1></body></html>".toByteArray() }, "text/html; charset=utf-8")
        }
    }

    private fun fuli(call: Call) = call.state.obj("fuli")

    private fun signs(call: Call, user: JsonObject): JsonArray = fuli(call).obj("signs").arr(user.int("uid").toString())

    private fun reward(call: Call, day: LocalDate) = fuli(call).arr("rewards")[day.dayOfWeek.value - 1].asInt

    /** The card (total rewards, streak up to today, signed days, today signed) and the strip today-3..today+3. */
    private fun info(call: Call, today: LocalDate): JsonObject {
        val signed = call.user?.let { u -> signs(call, u).map { it.asString }.toSet() } ?: emptySet()
        fun isSigned(d: LocalDate) = d.toString() in signed
        var streak = 0
        var d = if (isSigned(today)) today else today.minusDays(1)
        while (isSigned(d)) d = d.minusDays(1).also { streak++ }
        val days = JsonArray()
        for (i in -3L..3L) {
            val day = today.plusDays(i)
            days.add(JsonObject().apply {
                addProperty("type", if (i == 0L) 3 else if (i < 0 && !isSigned(day)) 1 else 2)
                addProperty("date", day.format(DateTimeFormatter.ofPattern("MM.dd")))
                addProperty("isSign", isSigned(day))
                addProperty("reward", reward(call, day))
            })
        }
        val sign = JsonObject().apply {
            addProperty("total", signed.sumOf { reward(call, LocalDate.parse(it)) })
            addProperty("continueDays", streak)
            addProperty("totalDays", signed.size)
            addProperty("isTodaySign", isSigned(today))
        }
        return JsonObject().apply {
            add("sign", sign)
            add("days", days)
        }
    }
}
