// Part of the backend stand-in (see Backend.kt): sign-in. The seeded accounts; a token for each sign-in.
package backend

import com.google.gson.JsonObject

object UserRoutes {
    fun register(b: Backend) {
        b.route("index.php/User/login") { call ->
            val user = call.state.arr("users").objects()
                .firstOrNull { it.str("username") == call.str("username") && it.str("password") == call.str("password") }
            if (user == null) fail("用户名或密码错误")
            else ok(profile(user).apply { addProperty("token", call.newToken(user.int("uid"))) })
        }
    }

    /** The user as the app sees it: everything but the password. */
    fun profile(user: JsonObject): JsonObject = user.deepCopy().apply { remove("password") }
}
