// Part of the backend stand-in (see Backend.kt): the user's VIP card, played games, plus multiplier and daily claim.
package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId

object VipRoutes {
    fun register(b: Backend) {
        b.route("index.php/Vip/card") { call ->
            val user = call.requireUser()
            val m = member(call, user)
            val levels = call.state.obj("vip").arr("levels").map { it.asInt }
            val level = level(call, m)
            ok(JsonObject().apply {
                addProperty("user_nickname", user.str("user_nickname"))
                addProperty("vip_level", level)
                addProperty("growth", m.int("growth"))
                addProperty("next_growth", levels.getOrElse(level + 1) { m.int("growth") })
                addProperty("expire", m.str("expire"))
                addProperty("played_count", m.arr("played").size())
            })
        }
        b.route("index.php/Vip/played") { call ->
            val games = call.state.arr("games").objects()
            ok(array(member(call, call.requireUser()).arr("played").mapNotNull { id -> games.firstOrNull { it.int("gameid") == id.asInt } }))
        }
        b.route("index.php/Vip/plus") { call -> ok(plus(call, member(call, call.requireUser()))) }
        // Once a day: 3 coins.
        b.route("index.php/Vip/plusClaim") { call ->
            val m = member(call, call.requireUser())
            if (m.str("claimed_day") == today()) fail("今日已领取")
            else {
                m.addProperty("claimed_day", today())
                m.addProperty("coins", m.int("coins") + 3)
                ok(plus(call, m))
            }
        }
    }

    private fun member(call: Call, user: JsonObject) = call.state.obj("vip").obj("members").obj(user.int("uid").toString())

    /** The highest level whose growth threshold the member reached. */
    private fun level(call: Call, m: JsonObject) = call.state.obj("vip").arr("levels").count { m.int("growth") >= it.asInt } - 1

    private fun plus(call: Call, m: JsonObject) = JsonObject().apply {
        addProperty("multiplier", call.state.obj("vip").arr("plus_multiplier")[level(call, m)].asFloat)
        addProperty("claimed", m.str("claimed_day") == today())
        addProperty("coins", m.int("coins"))
    }

    private fun today() = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString()
}
