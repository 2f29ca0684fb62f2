// Part of the backend stand-in (see Backend.kt): the account page. The user's profile, nickname and
// avatar (uploads are kept in the state and served back), the latest version, and the service pages.
package backend

import java.util.Base64

object AccountRoutes {
    fun register(b: Backend) {
        b.route("index.php/User/userinfo") { call -> ok(UserRoutes.profile(call.requireUser())) }
        b.route("index.php/User/update_nickname") { call ->
            val user = call.requireUser()
            val name = call.str("user_nickname")?.trim().orEmpty()
            if (name.isEmpty()) fail("昵称不能为空")
            else ok(msg = "昵称修改成功").also { user.addProperty("user_nickname", name) }
        }
        b.route("index.php/User/upload_icon") { call ->
            val user = call.requireUser()
            val image = call.files["upload_pic"]?.takeIf { it.isNotEmpty() } ?: return@route fail("请选择图片")
            val account = call.state.obj("account")
            val n = account.int("icon_count") + 1
            account.addProperty("icon_count", n)
            account.obj("icons").addProperty("${user.int("uid")}", Base64.getEncoder().encodeToString(image))
            user.addProperty("user_icon", "{base}/index.php/User/icon/${user.int("uid")}/$n")
            ok(UserRoutes.profile(user), "头像修改成功")
        }
        // rest: uid/n (n only makes each upload a new URL)
        b.route("index.php/User/icon") { call ->
            Raw(call.state.obj("account").obj("icons").str(call.rest.substringBefore('/'))?.let { Base64.getDecoder().decode(it) }, "image/jpeg")
        }
        b.route("index.php/Index/version") { call ->
            val latest = call.state.obj("account").obj("version")
            ok(latest.deepCopy().apply { addProperty("is_update", if (latest.int("version_code") > call.int("version_code")) 1 else 0) })
        }
        b.route("index.php/Index/service") { call ->
            val page = call.state.obj("account").obj("services").get(call.str("type") ?: "")?.asJsonObject
            val title = page?.str("title")
            Raw(page?.let { "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3><p>${it.str("text")}</p></body></html>".toByteArray() },
                "text/html; charset=utf-8")
        }
    }
}
