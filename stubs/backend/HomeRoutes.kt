// Part of the backend stand-in (see Backend.kt): the home page's data, the entry row and the new games.
package backend

import com.google.gson.JsonObject

object HomeRoutes {
    fun register(b: Backend) {
        b.route("index.php/App/init") { call ->
            val uid = call.user?.int("uid")
            ok(JsonObject().apply {
                add("menu", call.state.arr("menu"))
                add("header", call.state.obj("header"))
                add("search_hint", call.state.arr("search_hint"))
                addProperty("gm_control", call.state.int("gm_control"))
                addProperty("cloud_game", call.state.int("cloud_game"))
                addProperty("msg_count", call.state.arr("messages").objects().count { it.int("uid") == uid && it.int("read") == 0 })
            })
        }
        b.route("index.php/Index/recommend") { call -> ok(call.state.obj("home").arr("enter")) }
        // The new-games page: banners, the newest games, the ad slot and the hottest games.
        b.route("index.php/Index/newgame") { call ->
            val home = call.state.obj("home")
            val games = call.state.arr("games").objects()
            ok(JsonObject().apply {
                add("sliderList1", home.arr("sliders"))
                add("xinYou", list(games.filter { it.int("if_newest") == 1 }))
                add("cp", JsonObject().apply { add("pos1", home.arr("cp_pos1")) })
                add("reYou", list(games.sortedByDescending { it.int("hot_num") }.take(home.int("hot_count"))))
            })
        }
        // The new-games page's lists: type 0 the games not out yet (online_offset: seconds until they are), each with the
        // user's booking status; type 1 the new games already out.
        b.route("index.php/Index/newgame_list") { call ->
            val uid = call.user?.int("uid") ?: 0
            val games = call.state.arr("games").objects()
            val list = if (call.int("type") == 0) games.filter { it.int("online_offset") > 0 }
            else games.filter { it.int("online_offset") <= 0 && it.int("if_newest") == 1 }
            ok(array(list.map { g -> g.deepCopy().apply { addProperty("reserve_status", if (GameRoutes.has(call, "reservations", uid, "gameid", g.int("gameid"))) 1 else 0) } }))
        }
        // The games first released today, yesterday and the day before ("day" 0, 1, 2), with their headings.
        b.route("index.php/Index/xinyou") { call ->
            val titles = call.state.obj("home").arr("day_titles")
            val games = call.state.arr("games").objects()
            ok(JsonObject().apply {
                for (day in 0..2) {
                    val key = if (day == 0) "" else "$day"
                    add("list$key", array(games.filter { it.int("day") == day }))
                    addProperty("title$key", titles[day].asString)
                }
            })
        }
    }

    private fun list(games: List<JsonObject>) = JsonObject().apply { add("list", array(games)) }
}
