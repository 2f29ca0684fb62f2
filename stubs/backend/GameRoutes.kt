// Part of the backend stand-in (see Backend.kt): the game detail page. Favourites, bookings, claimed
// coupons, comment replies and likes, and invites are kept in the state's "game_extra".
package backend

import com.google.gson.JsonObject
import java.time.Instant

object GameRoutes {
    fun register(b: Backend) {
        b.route("index.php/Game/detail") { call -> game(call)?.let { ok(detail(call, it)) } ?: fail("游戏不存在") }
        b.route("index.php/Game/like") { call ->
            val g = game(call) ?: return@route fail("游戏不存在")
            val genres = g.str("genre_str").orEmpty().split(" ").toSet()
            val like = games(call).filter { it.int("gameid") != g.int("gameid") }
                .sortedWith(compareBy({ -it.str("genre_str").orEmpty().split(" ").count(genres::contains) }, { -it.int("hot_num") }))
                .take(4).map(::brief)
            ok(JsonObject().apply { addProperty("gameid", g.int("gameid")); add("like_list", array(like)) })
        }
        b.route("index.php/Game/get_coupon") { call ->
            val uid = call.requireUser().int("uid")
            val id = call.int("coupon_id")
            val coupon = games(call).flatMap { it.arr("coupon_list").objects() }.firstOrNull { it.int("coupon_id") == id }
            when {
                coupon == null || coupon.int("status") != 1 -> fail("优惠券不存在")
                has(call, "claimed", uid, "coupon_id", id) -> fail("已经领取过了")
                else -> ok().also { add(call, "claimed", uid, "coupon_id", id) }
            }
        }
        b.route("index.php/Game/favorite") { call ->
            val uid = call.requireUser().int("uid")
            val g = game(call) ?: return@route fail("游戏不存在")
            if (!has(call, "favorites", uid, "gameid", g.int("gameid"))) add(call, "favorites", uid, "gameid", g.int("gameid"))
            ok()
        }
        b.route("index.php/Game/unfavorite") { call ->
            val uid = call.requireUser().int("uid")
            extra(call).arr("favorites").removeAll { it.asJsonObject.let { o -> o.int("uid") == uid && o.int("gameid") == call.int("gameid") } }
            ok()
        }
        b.route("index.php/Game/appointment") { call ->
            val uid = call.requireUser().int("uid")
            val g = game(call) ?: return@route fail("游戏不存在")
            val id = g.int("gameid")
            val booked = has(call, "reservations", uid, "gameid", id)
            if (booked) extra(call).arr("reservations").removeAll { it.asJsonObject.let { o -> o.int("uid") == uid && o.int("gameid") == id } }
            else add(call, "reservations", uid, "gameid", id)
            ok(JsonObject().apply {
                addProperty("op", if (booked) "cancel" else "reserve")
                if (!booked) add("coupon_info", JsonObject().apply { addProperty("coupon_name", g.str("reserve_coupon")) })
            })
        }
        b.route("index.php/Comment/list") { call ->
            val uid = call.user?.int("uid")
            val size = call.int("pagecount", 12)
            val page = call.int("page", 1)
            val list = extra(call).arr("comments").objects().filter { it.int("gameid") == call.int("gameid") }
                .sortedByDescending { it.int("cid") }.drop((page - 1) * size).take(size)
            ok(array(list.map { comment(call, it, uid) }))
        }
        b.route("index.php/Comment/reply") { call ->
            val user = call.requireUser()
            val c = comment(call) ?: return@route fail("评论不存在")
            if (call.str("content").isNullOrBlank()) return@route fail("请输入回复内容")
            c.arr("replies").add(JsonObject().apply {
                addProperty("uid", user.int("uid"))
                addProperty("nick", user.str("user_nickname"))
                addProperty("content", call.str("content"))
            })
            ok()
        }
        b.route("index.php/Comment/like") { call ->
            val uid = call.requireUser().int("uid")
            val c = comment(call) ?: return@route fail("评论不存在")
            if (has(call, "likes", uid, "cid", c.int("cid"))) return@route fail("已经赞过了")
            add(call, "likes", uid, "cid", c.int("cid"))
            c.addProperty("like_count", c.int("like_count") + 1)
            ok()
        }
        b.route("index.php/Invite/add") { call ->
            add(call, "invites", call.requireUser().int("uid"), "type", call.int("type"))
            ok()
        }
        b.route("index.php/Banner/game_banner") { call ->
            ok(extra(call).arr("banners").objects().firstOrNull { it.int("gameid") == call.int("gameid") })
        }
        b.route("index.php/Cloud/info") { call ->
            val screen = extra(call).obj("cloud").str(call.str("code").orEmpty()) ?: return@route fail("不是云游戏")
            ok(JsonObject().apply { addProperty("screen", screen) })
        }
        // The APK of a game: a few KB made from its package name.
        b.route("download") { call ->
            val g = games(call).firstOrNull { "${it.int("gameid")}.apk" == call.rest && it.int("game_type") != 3 }
            Raw(g?.let { apk(it.str("client_package_name").orEmpty(), 4096 + it.int("gameid")) }, "application/vnd.android.package-archive")
        }
        // An H5 game's page, and a game's web page.
        b.route("h5") { call -> page(games(call).firstOrNull { it.int("gameid").toString() == call.rest && it.int("game_type") == 3 }) }
        b.route("index.php/Game/page") { call -> page(game(call)) }
    }

    private fun page(g: JsonObject?) =
        Raw(g?.let { "<html><head><title>${it.str("gamename_a")}</title></head><body>${it.str("game_description")}</body></html>".toByteArray() }, "text/html")

    private fun games(call: Call) = call.state.arr("games").objects()

    private fun game(call: Call) = games(call).firstOrNull { it.int("gameid") == call.int("gameid") }

    private fun extra(call: Call) = call.state.obj("game_extra")

    /** Whether the user uid has a record of key value in game_extra's list (a favourite, a booking, a claimed coupon...). */
    fun has(call: Call, list: String, uid: Int, key: String, value: Int) =
        extra(call).arr(list).objects().any { it.int("uid") == uid && it.int(key) == value }

    private fun add(call: Call, list: String, uid: Int, key: String, value: Int) =
        extra(call).arr(list).add(JsonObject().apply { addProperty("uid", uid); addProperty(key, value) })

    private fun brief(g: JsonObject) = JsonObject().apply {
        listOf("gameid", "game_type", "gamename_a", "gameicon").forEach { add(it, g.get(it)) }
    }

    /** The game as its detail page sees it, for the user of the call. */
    private fun detail(call: Call, g: JsonObject): JsonObject {
        val uid = call.user?.int("uid") ?: 0
        val id = g.int("gameid")
        val now = Instant.now().epochSecond
        return g.deepCopy().apply {
            arr("serverlist").objects().forEach { it.addProperty("begintime", (now + it.int("begin_offset")).toString()); it.remove("begin_offset") }
            if (has("flash_end_offset")) addProperty("flash_endtime", now + int("flash_end_offset"))
            arr("coupon_list").objects().forEach { if (has(call, "claimed", uid, "coupon_id", it.int("coupon_id"))) it.addProperty("status", 2) }
            addProperty("is_favorite", if (has(call, "favorites", uid, "gameid", id)) 1 else 0)
            addProperty("reserve_status", if (has(call, "reservations", uid, "gameid", id)) 1 else 0)
            add("cp_list", array(games(call).filter { it.str("cp") == g.str("cp") && it.int("gameid") != id }.map(::brief)))
        }
    }

    private fun comment(call: Call) = extra(call).arr("comments").objects().firstOrNull { it.int("cid") == call.int("cid") }

    private fun author(uid: Int, nick: String?) = JsonObject().apply {
        addProperty("user_id", uid)
        addProperty("user_nickname", nick)
    }

    private fun comment(call: Call, c: JsonObject, uid: Int?) = JsonObject().apply {
        val replies = c.arr("replies").objects().reversed()
        listOf("cid", "content", "uid", "like_count").forEach { add(it, c.get(it)) }
        add("community_info", author(c.int("uid"), c.str("nick")))
        addProperty("me_like", if (uid != null && has(call, "likes", uid, "cid", c.int("cid"))) 1 else 0)
        addProperty("reply_count", replies.size)
        add("reply_list", array(replies.map { r ->
            JsonObject().apply {
                addProperty("cid", c.int("cid"))
                add("content", r.get("content"))
                add("uid", r.get("uid"))
                add("community_info", author(r.int("uid"), r.str("nick")))
            }
        }))
    }

    private fun apk(pkg: String, size: Int): ByteArray {
        val head = "SY277-APK $pkg\n".toByteArray()
        return ByteArray(size) { if (it < head.size) head[it] else (it % 251).toByte() }
    }
}
