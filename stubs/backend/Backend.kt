// Stand-in for the game-box API server (https://appapi.gamebox.example cannot be had here): a small
// HTTP server on 127.0.0.1 that answers the app's requests in the {state, msg, data} envelope that
// BaseVo reads. Its state lives in memory, seeded from seed.json, and each answer is computed from the
// request and that state. Each area's routes are in the files beside this one.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class Backend(port: Int = 0) {

    /** The whole server state: seed.json, changed by the requests. */
    val state: JsonObject = Backend::class.java.getResourceAsStream("/backend/seed.json")!!.reader().use {
        JsonParser.parseReader(it).asJsonObject
    }
    private val routes = HashMap<String, (Call) -> Any?>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        UserRoutes.register(this)
        HomeRoutes.register(this)
        GameRoutes.register(this)
        FuliRoutes.register(this)
        PayRoutes.register(this)
        VipRoutes.register(this)
        AccountRoutes.register(this)
        route("img") { call -> Raw(Backend::class.java.getResourceAsStream("/backend/img/${call.rest}")?.readBytes(), "image/png") }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    /** Serves path (below the host, e.g. "index.php/User/login"); a path with a trailing "*" takes any rest. */
    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    fun start(): Backend = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/')
        val params = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        parseQuery(exchange.requestURI.rawQuery, params)
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        } else if (body.isNotEmpty()) {
            parseQuery(String(body), params)
        }
        val key = routes.keys.filter { path == it || path.startsWith("$it/") }.maxByOrNull { it.length }
        val answer = try {
            synchronized(state) { key?.let { routes.getValue(it)(Call(this, path.removePrefix(it).trim('/'), params, files)) } }
        } catch (e: NotSignedIn) {
            envelope("nologin", "请先登录", null)
        }
        val (bytes, contentType) = when (answer) {
            null -> fail("no such request: $path").toString().toByteArray() to "application/json"
            is Raw -> (answer.bytes ?: ByteArray(0)) to answer.contentType
            else -> expand(Gson().toJson(answer)).toByteArray() to "application/json; charset=utf-8"
        }
        val status = if (answer is Raw && answer.bytes == null) 404 else 200
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Seed strings name this server as "{base}". */
    private fun expand(json: String) = json.replace("{base}", url)

    private fun parseQuery(query: String?, into: MutableMap<String, String>) {
        query?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").forEach { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (head.contains("filename=")) files[name] = content.toByteArray(Charsets.ISO_8859_1)
            else params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }

    companion object {
        /** Starts the stand-in on the port given (default 0: any free one) and prints its URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = Backend(args.firstOrNull()?.toInt() ?: 0).start()
            println(backend.url)
        }
    }
}

/** One request: the path after its route, the form and query parameters, and the uploaded files. */
class Call(val backend: Backend, val rest: String, val params: Map<String, String>, val files: Map<String, ByteArray>) {
    val state get() = backend.state

    fun str(name: String): String? = params[name]

    fun int(name: String, default: Int = 0): Int = params[name]?.toIntOrNull() ?: default

    /** The signed-in user that the request's token names, or null. */
    val user: JsonObject?
        get() = params["token"]?.let { t -> state.obj("tokens").get(t)?.asInt }?.let { uid -> userById(uid) }

    fun userById(uid: Int): JsonObject? = state.getAsJsonArray("users").objects().firstOrNull { it.int("uid") == uid }

    fun newToken(uid: Int): String = UUID.randomUUID().toString().also { state.obj("tokens").addProperty(it, uid) }
}

/** A non-JSON answer (an image, a download). A null body answers 404. */
class Raw(val bytes: ByteArray?, val contentType: String)

fun ok(data: Any? = null, msg: String = ""): JsonObject = envelope("ok", msg, data)

fun fail(msg: String, data: Any? = null): JsonObject = envelope("no", msg, data)

private fun envelope(state: String, msg: String, data: Any?) = JsonObject().apply {
    addProperty("state", state)
    addProperty("msg", msg)
    add("data", data as? JsonElement ?: Gson().toJsonTree(data))
}

fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name) ?: JsonObject().also { add(name, it) }

fun JsonObject.arr(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

fun JsonObject.int(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

fun JsonArray.objects(): List<JsonObject> = map { it.asJsonObject }

fun Call.requireUser(): JsonObject = user ?: throw NotSignedIn()

class NotSignedIn : RuntimeException("not signed in")
