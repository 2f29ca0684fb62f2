// Part of the backend stand-in (see Backend.kt): the home page's data.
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
    }
}
