/*
 * Answers the app's HTTP calls from in-memory maps guarded by one lock. handle serves stored or
 * placeholder images, the static pages and the config outside that lock. It passes every other
 * path to route, which first pays out any periodic VIP points the caller is due. Accounts are
 * found by token, device or e-mail, and each purchase token is credited only once. A picture task
 * takes its points up front, and one scheduled worker later marks it succeeded or failed,
 * refunding it on failure. All state is lost when the server stops.
 */
package backend

// Stand-in for the app's back end, which can't be had: accounts (device and e-mail login), VIP and
// purchase sync, points, the template and style catalogue, picture tasks, statistics and the web
// pages, served on 127.0.0.1 (the app reaches it through the `app.server` property). The picture
// generation stands in for the AI renderer (Renderer.kt). Plans, styles and home templates come
// from /backend-data.json, which the Play Billing stand-in reads too.

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class BackendServer private constructor(private val http: HttpServer) {
    val baseUrl = "http://127.0.0.1:${http.address.port}"

    private class Account(val id: Int, val jwt: String) {
        val created = System.currentTimeMillis()
        var vipStart = 0L
        var vipUntil = 0L
        var vipPlan: JsonObject? = null
        var givingPlan: JsonObject? = null
        var nextGiving = 0L
        var balance = 0
        val records = ArrayList<Map<String, Any>>()
    }

    private class Task(val id: String, val owner: Account, val style: JsonObject, val photoUrl: String) {
        val created = System.currentTimeMillis()
        var updated = created
        var status = "submit"
        var message = ""
        var imageUrl = ""
        var smallUrl = ""
    }

    private val gson = GsonBuilder().serializeNulls().create()
    private val data = JsonParser.parseString(
        BackendServer::class.java.getResource("/backend-data.json")!!.readText()).asJsonObject
    private val plans = data.getAsJsonObject("config").getAsJsonObject("plan_list").getAsJsonArray("zh-Hans").map { it.asJsonObject }
    private val home = absolute(data["home"].deepCopy())
    private val styleList = absolute(data["styles"].deepCopy())
    private val styles = data.getAsJsonArray("styles").flatMap { it.asJsonObject.getAsJsonArray("templates") }
        .map { it.asJsonObject }.associateBy { it.int("id") }

    private val lock = Any()
    private val byJwt = HashMap<String, Account>()
    private val byDevice = HashMap<String, Account>()
    private val byEmail = HashMap<String, Account>()
    private val codes = HashMap<String, String>()
    private val purchases = HashMap<String, Account>()
    private val tasks = LinkedHashMap<String, Task>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val events = CopyOnWriteArrayList<Map<String, String>>()
    private val recordIds = AtomicInteger(1)
    private val random = SecureRandom()
    private val daemon = ThreadFactory { Thread(it, "backend-stand-in").apply { isDaemon = true } }
    private val pool = Executors.newCachedThreadPool(daemon)
    private val worker = Executors.newSingleThreadScheduledExecutor(daemon)

    /** Query maps of the statistics requests received, oldest first. */
    val statistics: List<Map<String, String>> get() = events.toList()

    /** The code last "mailed" to [email] and not used yet. */
    fun emailCode(email: String): String? = synchronized(lock) { codes[email.trim().lowercase()] }

    fun stop() {
        http.stop(0)
        worker.shutdownNow()
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val p = params(ex)
            when {
                path.startsWith("/files/") -> {
                    val name = path.removePrefix("/files/")
                    val bytes = files[name] ?: PLACEHOLDER.matchEntire(name)?.let { Renderer.placeholder(it.groupValues[1].toInt()) }
                    if (bytes == null) send(ex, 404, "text/plain", "Not found".toByteArray())
                    else send(ex, 200, if (name.endsWith(".jpg")) "image/jpeg" else "image/png", bytes)
                }
                path in PAGES -> send(ex, 200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${PAGES[path]!![0]}</title></head><body><h1>${PAGES[path]!![0]}</h1><p>${PAGES[path]!![1]}</p></body></html>".toByteArray())
                path.startsWith("/app/statics/") && path.endsWith(".json") -> json(ex, data["config"])
                else -> {
                    val answer = synchronized(lock) { route(path, p) }
                    if (answer == null) send(ex, 404, "text/plain", "Not found".toByteArray()) else json(ex, answer)
                }
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun route(path: String, p: Map<String, String>): Any? {
        val now = System.currentTimeMillis()
        val caller = byJwt[p["jwt"].orEmpty()]?.also { settle(it, now) }
        if (path in SIGNED_IN && caller == null) return if (path == "/api/ggplay/sync") err(400, "Unknown user") else err(401, "Please log in again")
        val task = tasks[p["task_id"].orEmpty()]?.takeIf { it.owner == caller }
        return when (path) {
            "/api/client/login/device" ->
                if (p["device_id"].isNullOrEmpty()) err(400, "device_id is required") else userAnswer(deviceAccount(p["device_id"]!!), now)
            "/api/client/email/code" -> {
                val email = p["email"].orEmpty().trim().lowercase()
                if (!EMAIL.matches(email)) return err(400, "Please enter a valid email address")
                // No mail is sent: the six-digit code is only kept here, and a caller reads it
                // through emailCode.
                codes[email] = "%06d".format(random.nextInt(1_000_000))
                ok(null)
            }
            "/api/client/email/login" -> {
                val email = p["email"].orEmpty().trim().lowercase()
                if (email.isEmpty() || codes[email] == null || codes[email] != p["code"]?.trim()) return err(400, "Wrong verification code")
                codes.remove(email)
                // the first login binds the e-mail to the calling account, later ones restore that account
                val account = byEmail[email] ?: (caller ?: deviceAccount(p["device_id"].orEmpty())).also { byEmail[email] = it }
                p["device_id"]?.takeIf { it.isNotEmpty() }?.let { byDevice[it] = account }
                userAnswer(account, now)
            }
            "/api/ggplay/sync" -> sync(caller!!, p, now)
            "/api/client/vip/info" -> userAnswer(caller!!, now)
            "/api/client/points/list" -> pointsList(caller!!, p["transaction_type"], now)
            "/api/client/template/list" -> ok(home)
            "/api/client/style/list" -> ok(styleList)
            "/api/client/task/submit" -> submit(caller!!, p)
            "/api/client/task/info" -> if (task == null) err(404, "No such task") else ok(taskJson(task))
            "/api/client/task/list" -> ok(tasks.values.filter { it.owner == caller }.reversed().map(::taskJson))
            "/api/client/task/delete" -> {
                if (task == null) return err(404, "No such task")
                tasks.remove(task.id)
                files.keys.removeIf { it.startsWith(task.id) || it == "in_${task.id}.jpg" }
                ok(null)
            }
            "/api/statistics" -> ok(null).also { events.add(p) }
            else -> null
        }
    }

    private fun deviceAccount(deviceId: String): Account {
        byDevice[deviceId]?.let { return it }
        val account = Account(byJwt.size + 1, UUID.randomUUID().toString().replace("-", ""))
        byJwt[account.jwt] = account
        if (deviceId.isNotEmpty()) byDevice[deviceId] = account
        return account
    }

    private fun userAnswer(a: Account, now: Long) = mapOf("code" to 200, "message" to "ok", "data" to mapOf(
        "id" to a.id, "nickname" to "User ${a.id}", "avatar" to "", "created_at" to date(a.created), "jwt" to a.jwt,
        "vip" to if (a.vipUntil <= now) null else mapOf("id" to a.id, "start_time" to date(a.vipStart),
            "expiry_time" to date(a.vipUntil), "is_expired" to "0", "plan_name" to a.vipPlan?.str("name").orEmpty().substringBefore('#'))))

    /** Credits a store purchase once per purchase token: a subscription adds plan days of VIP, every plan its points. */
    private fun sync(a: Account, p: Map<String, String>, now: Long): Any {
        val productId = p["subscriptionId"].orEmpty()
        val plan = plans.firstOrNull { productId.isNotEmpty() && it.str("google_product_id") == productId } ?: return err(400, "Unknown product")
        val token = p["purchaseToken"].orEmpty()
        if (token.isEmpty()) return err(400, "purchaseToken is required")
        val subscription = plan.int("product_type") == 2
        if (purchases.putIfAbsent(token, a) == null) {
            if (subscription) {
                val wasVip = a.vipUntil > now
                if (!wasVip) a.vipStart = now
                a.vipUntil = maxOf(now, a.vipUntil) + plan.int("days") * DAY
                a.vipPlan = plan
                // a plan with periodic points takes over the giving; one without keeps a running VIP's giving
                val every = plan.str("period_points_interval").toIntOrNull() ?: 0
                if (plan.int("period_points") > 0 && every > 0 && (!wasVip || a.givingPlan != plan)) {
                    a.givingPlan = plan
                    a.nextGiving = now + every * DAY
                } else if (!wasVip) a.givingPlan = null
            }
            if (plan.int("points") > 0) credit(a, plan.int("points"), "Purchase: " + plan.str("name").substringBefore('#'), now)
        }
        return mapOf("code" to 200, "msg" to "ok", "data" to mapOf("auto_renewing" to if (subscription) 1 else 0,
            "viptype" to plan.int("viptype"), "token" to token, "expired_at_ms_ts" to a.vipUntil, "package_name" to p["packageName"].orEmpty(),
            "subscription_id" to productId, "is_diff_client" to (purchases[token] != a),
            "expired_at" to if (a.vipUntil > 0) date(a.vipUntil) else "", "actived_at" to date(now), "jwt" to a.jwt))
    }

    /** Gives a VIP the plan's period points for every interval that has passed while the VIP lasts. */
    private fun settle(a: Account, now: Long) {
        val plan = a.givingPlan ?: return
        val every = plan.str("period_points_interval").toIntOrNull() ?: 0
        if (plan.int("period_points") <= 0 || every <= 0) return
        while (a.nextGiving in 1..now && a.nextGiving < a.vipUntil) {
            credit(a, plan.int("period_points"), "VIP gift", a.nextGiving)
            a.nextGiving += every * DAY
        }
    }

    private fun credit(a: Account, points: Int, description: String, at: Long = System.currentTimeMillis()) {
        a.balance += points
        a.records.add(mapOf("id" to recordIds.getAndIncrement(), "points" to points, "balance" to a.balance,
            "description" to description, "actived_at" to date(at)))
    }

    private fun pointsList(a: Account, type: String?, now: Long): Any {
        val giving = a.givingPlan?.takeIf { a.vipUntil > now && a.nextGiving in 1 until a.vipUntil }
        val list = a.records.filter { val n = it["points"] as Int; if (type == "gain") n > 0 else if (type == "consume") n < 0 else true }
        return ok(mapOf("balance" to a.balance, "period_interval" to giving?.str("period_points_interval").orEmpty(),
            "next_giving_date" to if (giving == null) "" else date(a.nextGiving).substring(0, 10),
            "giving_points" to (giving?.int("period_points") ?: 0), "list" to list.reversed()))
    }

    /** Spends the style's points and renders the photo on the worker: submit → processing → succeed|failed (refunded). */
    private fun submit(a: Account, p: Map<String, String>): Any {
        val style = p["template_id"]?.toIntOrNull()?.let { styles[it] } ?: return err(404, "No such template")
        val cost = style.int("points")
        if (a.balance < cost) return err(402, "Insufficient points")
        credit(a, -cost, "Generate: " + style.str("name"))
        val id = UUID.randomUUID().toString().replace("-", "")
        val photo = runCatching { Base64.getMimeDecoder().decode(p["image"].orEmpty().replace('-', '+').replace('_', '/')) }.getOrNull()
            ?.takeIf { it.isNotEmpty() }
        if (photo != null) files["in_$id.jpg"] = photo
        val task = Task(id, a, style, if (photo != null) "$baseUrl/files/in_$id.jpg" else "")
        tasks[id] = task
        worker.schedule(Runnable { synchronized(lock) { task.status = "processing"; task.updated = System.currentTimeMillis() } }, 150, TimeUnit.MILLISECONDS)
        worker.schedule(Runnable {
            val result = runCatching { Renderer.render(photo ?: throw IllegalArgumentException("No picture was received")) }
            synchronized(lock) {
                result.onSuccess {
                    if (tasks.containsKey(id)) {
                        files["$id.png"] = it.image
                        files["${id}_s.png"] = it.thumb
                    }
                    task.imageUrl = "$baseUrl/files/$id.png"
                    task.smallUrl = "$baseUrl/files/${id}_s.png"
                    task.status = "succeed"
                }.onFailure {
                    task.message = it.message ?: "Rendering failed"
                    task.status = "failed"
                    credit(a, cost, "Refund: " + style.str("name"))
                }
                task.updated = System.currentTimeMillis()
            }
        }, 400, TimeUnit.MILLISECONDS)
        return ok(mapOf("task_id" to id))
    }

    private fun taskJson(t: Task) = mapOf("task_id" to t.id, "type" to "image", "task_status" to t.status,
        "task_status_msg" to t.message, "created_at" to t.created / 1000, "updated_at" to t.updated / 1000,
        "input" to mapOf("function_id" to "", "template_id" to t.style.int("id").toString(), "paint" to 0,
            "images" to listOf(t.photoUrl).filter { it.isNotEmpty() }, "custom_prompt" to "", "prompt" to t.style.str("name"),
            "watermark" to 0, "small_images" to emptyList<String>()),
        "task_result" to mapOf("video_url" to "", "image_url" to t.imageUrl, "small_image_url" to t.smallUrl))

    /** Makes every "..._url" path in [e] an absolute URL on this server. */
    private fun absolute(e: JsonElement): JsonElement {
        if (e.isJsonArray) e.asJsonArray.forEach(::absolute)
        if (e.isJsonObject) e.asJsonObject.entrySet().forEach {
            if (it.key.endsWith("_url") && it.value.isJsonPrimitive && it.value.asString.startsWith("/")) it.setValue(JsonPrimitive(baseUrl + it.value.asString))
            else absolute(it.value)
        }
        return e
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val body = if (ex.requestMethod == "POST") ex.requestBody.readBytes().toString(Charsets.UTF_8) else ""
        return listOfNotNull(ex.requestURI.rawQuery, body).flatMap { it.split('&') }.filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            decode(kv[0]) to decode(kv.getOrElse(1) { "" })
        }
    }

    private fun decode(s: String) = runCatching { URLDecoder.decode(s, "UTF-8") }.getOrDefault(s)

    private fun json(ex: HttpExchange, answer: Any) = send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        private const val DAY = 86_400_000L
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val SIGNED_IN = setOf("/api/ggplay/sync", "/api/client/vip/info", "/api/client/points/list", "/api/client/task/submit",
            "/api/client/task/info", "/api/client/task/list", "/api/client/task/delete")
        private val PLACEHOLDER = Regex("(?:style|tpl)_(\\d+)\\w*\\.png")
        private val PAGES = mapOf(
            "/terms.html" to listOf("Terms of Use", "Use the app to turn your photos into colouring pages. Subscriptions renew until cancelled in Google Play."),
            "/privacy.html" to listOf("Privacy Policy", "Photos you upload are used only to make your pictures and are deleted with them."),
            "/points.html" to listOf("Points", "Each picture costs the points shown on its style. Points come with purchases and, for VIP members, at every interval of the plan."))

        private fun ok(data: Any?) = mapOf("code" to 200, "msg" to "ok", "message" to "ok", "data" to data)
        private fun err(code: Int, text: String) = mapOf("code" to code, "msg" to text, "message" to text)
        private fun date(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))
        private fun JsonObject.int(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        private fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

        /** Starts the stand-in on 127.0.0.1:[port] (0 = any free port). */
        fun start(port: Int = 0): BackendServer {
            val server = BackendServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
            server.http.createContext("/") { server.handle(it) }
            server.http.executor = server.pool
            server.http.start()
            return server
        }
    }
}
