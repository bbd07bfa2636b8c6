// STAND-IN for the project's own API server (which can't be had here), for the tests and the start command.
package ir.brarorel.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Does the API's work from its own state: the JSON API under /native-api (envelope
 * {"success":true,"result":…}; errors {"success":false,"error":"<Persian>","error_key":"…"} with
 * their HTTP status) and the public GET /api/market/quotes. Tests set what no screen can through
 * the members below. Every member and request runs under the object's lock.
 */
object ApiStandIn {
    const val OTP_LIFETIME_S = 120
    const val OTP_RESEND_S = 60
    const val ACCESS_LIFETIME_S = 900
    const val REFRESH_LIFETIME_S = 30 * 24 * 3600
    const val REDEMPTION_FEE_PERCENT = 1
    private const val API = "/native-api"
    private const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    private val tehran = ZoneId.of("Asia/Tehran")
    private val random = SecureRandom()

    /** Direct-debit banks: name, Persian name, and the bank code an IBAN carries after its check digits. */
    private val banks = listOf(Triple("mellat", "ملت", "012"), Triple("melli", "ملی", "017"), Triple("saman", "سامان", "056"),
        Triple("pasargad", "پاسارگاد", "057"), Triple("parsian", "پارسیان", "054"))

    private class Fail(val status: Int, message: String, val key: String, val retryAfter: Int = 0) : Exception(message)
    private class User(val id: Long, val mobile: String, val nationalCode: String, val birthDate: String, val first: String?, val last: String?) {
        var avatar = "sunny"; var theme = "dark"; var suspended: String? = null
        var secret: String? = null; var pending: String? = null; var pendingUntil = 0L
        val recovery = mutableListOf<String>(); val visits = sortedSetOf<LocalDate>()
    }
    private class Session(val userId: Long, var access: String, var accessUntil: Long, var refresh: String, var refreshUntil: Long)
    private class Goal(val id: Long, val userId: Long, val fields: JSONObject, var funded: Long, var ibanId: Long?) {
        var status = "active"; var reachedAt: String? = null; val createdAt = iso()
        var mandate: JSONObject? = null; var redemption: JSONObject? = null
        /** Quotes when the goal was funded, to value it later. */
        val tetherAt = quotes["tether"]?.first; val goldAt = quotes["gold18k"]?.first
        val name: String get() = fields.getString("name")
    }
    private class Iban(val id: Long, val userId: Long, val iban: String, val label: String, var isDefault: Boolean)
    private class Ticket(val id: Long, val userId: Long, val category: String, val subject: String) {
        var status = "open"; var at = ""; var order = 0L; val messages = JSONArray()
    }
    private class FailRule(val method: String, val prefix: String, val status: Int, val message: String)

    private var server: HttpServer? = null
    private var seq = 0L
    private val users = linkedMapOf<String, User>()
    private val sessions = mutableListOf<Session>()
    private val otps = mutableMapOf<String, Pair<String, Long>>()
    private val lastOtps = mutableMapOf<String, String>()
    private val challenges = mutableMapOf<String, Pair<Long, Long>>()
    private val goals = linkedMapOf<Long, Goal>()
    private val ibans = linkedMapOf<Long, Iban>()
    private val tickets = linkedMapOf<Long, Ticket>()
    private val pushes = mutableListOf<Pair<Long, JSONObject>>()
    private val quotes = mutableMapOf<String, Pair<Long, String>>()
    private var mode = "mock"
    private val failRules = mutableListOf<FailRule>()
    private val log = mutableListOf<Pair<String, JSONObject?>>()

    init { defaultQuotes() }

    /** Idempotent: binds 127.0.0.1 (port -Dsnbl.standin.port, else a free one) and sets snbl.api.base. */
    @Synchronized fun start() {
        if (server != null) return
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), System.getProperty("snbl.standin.port")?.toInt() ?: 0), 0)
        s.createContext("/") { ex -> try { exchange(ex) } finally { ex.close() } }
        s.executor = Executors.newFixedThreadPool(8) { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
        s.start()
        server = s
        val url = "http://127.0.0.1:${s.address.port}"
        System.setProperty("snbl.api.base", url)
        println("[ApiStandIn] API stand-in at $url (API under $url$API)")
    }

    /** Clears all state and the request log; quotes and direct-debit mode go back to their defaults. */
    @Synchronized fun reset() {
        listOf(users, otps, lastOtps, challenges, goals, ibans, tickets, quotes).forEach { it.clear() }
        listOf(sessions, pushes, failRules, log).forEach { it.clear() }
        mode = "mock"; defaultQuotes()
    }

    @Synchronized fun addUser(mobile: String, nationalCode: String = "0012345679", birthDate: String = "1370/01/01", firstName: String = "علی", lastName: String = "رضایی"): Long =
        newUser(mobile, nationalCode, digits(birthDate), firstName, lastName).id

    /** The same object /auth/otp/verify returns as result. */
    @Synchronized fun issueSession(mobile: String): JSONObject = issue(userOf(mobile))
    @Synchronized fun lastOtp(mobile: String): String? = lastOtps[mobile]
    /** The enabled secret, else the one of a setup in progress. */
    @Synchronized fun mfaSecret(mobile: String): String? = users[mobile]?.let { it.secret ?: it.pending }
    @Synchronized fun expireAccessTokens() = sessions.forEach { it.accessUntil = 0 }
    @Synchronized fun suspend(mobile: String, message: String) { userOf(mobile).suspended = message }
    @Synchronized fun setDirectDebitMode(mode: String) { require(mode == "mock" || mode == "live"); this.mode = mode }
    @Synchronized fun setQuote(name: String, priceToman: Long?) { if (priceToman == null) quotes -= name else quotes[name] = priceToman to iso() }
    @Synchronized fun failNext(method: String, pathPrefix: String, status: Int = 500, message: String = "خطای موقت سرور؛ کمی بعد دوباره تلاش کن.") {
        failRules += FailRule(method, pathPrefix, status, message)
    }

    /** "METHOD /path?query" of every request; API paths without /native-api. */
    val requests: List<String> @Synchronized get() = log.map { it.first }
    @Synchronized fun lastBody(method: String, pathPrefix: String): JSONObject? = log.lastOrNull { it.first.startsWith("$method $pathPrefix") }?.second

    /** Current RFC 6238 code (HmacSHA1, 30 s, 6 digits) for a base32 secret. */
    fun totp(secret: String): String = totpAt(secret, System.currentTimeMillis() / 30_000)

    @Synchronized fun addGoal(
        mobile: String, name: String, targetToman: Long, status: String = "active", fundedToman: Long = 0, ibanId: Long? = null,
        contributionToman: Long = maxOf(1L, targetToman / 12), durationMonths: Int = 12, frequency: String = "monthly",
        strategy: String = "tether", tetherShare: Int = 100, category: String = "digital", productUrl: String = "",
    ): Long {
        val b = JSONObject().put("name", name).put("category", category).put("product_url", productUrl).put("target_toman", targetToman)
            .put("duration_months", durationMonths).put("duration_days", 0).put("contribution_toman", contributionToman)
            .put("frequency", frequency).put("strategy", strategy).put("tether_share", tetherShare).put("iban_id", ibanId)
        return createGoal(userOf(mobile), b).also { it.funded = fundedToman; setGoalStatus(it.id, status) }.id
    }

    /** "goal_reached" also stamps reached_at. */
    @Synchronized fun setGoalStatus(goalId: Long, status: String) {
        val goal = goals.getValue(goalId)
        goal.status = status
        goal.reachedAt = if (status == "goal_reached") goal.reachedAt ?: iso() else null
    }

    /** The user's first IBAN is the default anyway. */
    @Synchronized fun addIban(mobile: String, iban: String, label: String, isDefault: Boolean = false): Long =
        createIban(userOf(mobile), iban, label).also { if (isDefault) makeDefault(it) }.id

    @Synchronized fun addStaffReply(ticketId: Long, body: String) { addMessage(tickets.getValue(ticketId), body, true) }

    @Synchronized fun queuePush(mobile: String, title: String, body: String, url: String): Long {
        pushes += userOf(mobile).id to JSONObject().put("id", ++seq).put("title", title).put("body", body).put("url", url)
        return seq
    }

    // ---- HTTP ----

    private fun exchange(ex: HttpExchange) {
        val method = ex.requestMethod
        val raw = ex.requestURI.rawPath
        val query = ex.requestURI.rawQuery
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).takeIf { it.isNotBlank() }?.let { runCatching { JSONObject(it) }.getOrNull() }
        val path = raw.removePrefix(API)
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        var retryAfter = 0
        val (status, text) = synchronized(this) {
            log += "$method $path${query?.let { "?$it" } ?: ""}" to body
            try {
                failRules.firstOrNull { it.method == method && path.startsWith(it.prefix) }?.let {
                    failRules -= it; throw Fail(it.status, it.message, "stand-in failure")
                }
                when {
                    raw == "/api/market/quotes" && method == "GET" -> 200 to quotesJson().toString()
                    raw.startsWith("$API/") -> 200 to JSONObject().put("success", true)
                        .put("result", route(method, path, query, body ?: JSONObject(), token) ?: JSONObject.NULL).toString()
                    else -> notFound("مسیر")
                }
            } catch (e: Exception) {
                val f = when (e) {
                    is Fail -> e
                    is JSONException -> Fail(400, "درخواست کامل نیست.", "bad request")
                    else -> Fail(500, "خطای داخلی سرور.", "server error").also { e.printStackTrace() }
                }
                retryAfter = f.retryAfter
                f.status to JSONObject().put("success", false).put("error", f.message).put("error_key", f.key).toString()
            }
        }
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        if (retryAfter > 0) ex.responseHeaders.add("Retry-After", retryAfter.toString())
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(m: String, path: String, query: String?, b: JSONObject, token: String?): Any? {
        val key = m + " " + path.replace(Regex("/\\d+"), "/#")
        val id = Regex("/(\\d+)").find(path)?.groupValues?.get(1)?.toLong() ?: 0
        when (key) {
            "POST /auth/otp/request" -> return requestOtp(b)
            "POST /auth/otp/verify" -> return verifyOtp(b)
            "POST /auth/mfa/totp/verify" -> {
                val user = challenges[b.getString("mfa_challenge")]?.takeIf { it.second > now() }?.let { userById(it.first) }
                    ?: throw Fail(401, "زمان این مرحله تمام شده؛ دوباره وارد شو.", "mfa challenge expired")
                if (!checkMfa(user, user.secret ?: "", b.getString("code"))) invalid("کد امنیتی درست نیست.")
                challenges -= b.getString("mfa_challenge")
                return issue(user)
            }
            "POST /auth/refresh" -> {
                val s = sessions.find { it.refresh == b.getString("refresh_token") && it.refreshUntil > now() }
                    ?: throw Fail(401, "نشست تمام شده؛ دوباره وارد شو.", "invalid refresh token")
                userById(s.userId).suspended?.let { throw Fail(403, it, "account suspended") }
                s.access = token(); s.accessUntil = now() + ACCESS_LIFETIME_S * 1000L
                s.refresh = token(); s.refreshUntil = now() + REFRESH_LIFETIME_S * 1000L
                return sessionJson(s)
            }
            "POST /auth/logout" -> { sessions.removeAll { it.refresh == b.optString("refresh_token") }; return null }
        }
        val s = sessions.find { it.access == token } ?: throw Fail(401, "برای ادامه دوباره وارد شو.", "unauthorized")
        if (s.accessUntil <= now()) throw Fail(401, "نشست تمام شده است.", "token expired")
        val u = userById(s.userId)
        u.suspended?.let { throw Fail(403, it, "account suspended") }
        return when (key) {
            "GET /auth/me" -> userJson(u)
            "PUT /auth/theme" -> {
                u.theme = b.optString("theme_preference").takeIf { it == "light" || it == "dark" } ?: invalid("پوسته معتبر نیست.")
                userJson(u)
            }
            "PUT /auth/avatar" -> {
                u.avatar = b.getString("avatar_id").ifBlank { invalid("آواتار را انتخاب کن.") }
                userJson(u)
            }
            "GET /auth/mfa/totp/status" -> JSONObject().put("enabled", u.secret != null).put("recovery_codes_remaining", u.recovery.size)
            "POST /auth/mfa/totp/setup" -> {
                if (u.secret != null) conflict("ورود دومرحله‌ای از قبل فعال است.")
                val secret = randomB32(32)
                u.pending = secret; u.pendingUntil = now() + 600_000
                JSONObject().put("secret", secret).put("expires_in", 600)
                    .put("otpauth_uri", "otpauth://totp/SNBL:${u.mobile}?secret=$secret&issuer=SNBL&algorithm=SHA1&digits=6&period=30")
            }
            "POST /auth/mfa/totp/confirm" -> {
                val secret = u.pending?.takeIf { u.pendingUntil > now() } ?: conflict("زمان راه‌اندازی تمام شده؛ دوباره شروع کن.")
                if (!checkTotp(secret, b.getString("code"))) invalid("کد Authenticator درست نیست.")
                u.secret = secret; u.pending = null
                u.recovery.clear(); repeat(8) { u.recovery += randomB32(16) }
                JSONObject().put("enabled", true).put("recovery_codes", JSONArray(u.recovery))
            }
            "POST /auth/mfa/totp/disable" -> {
                val secret = u.secret ?: conflict("ورود دومرحله‌ای فعال نیست.")
                if (!checkMfa(u, secret, b.getString("code"))) invalid("کد امنیتی درست نیست.")
                u.secret = null; u.recovery.clear()
                JSONObject().put("enabled", false)
            }
            "GET /goals" -> JSONArray(goalsOf(u).reversed().map(::goalJson))
            "POST /goals" -> goalJson(createGoal(u, b))
            "GET /goals/#" -> goalOf(u, id).let { goalJson(it).put("mandate", it.mandate) }
            "GET /direct-debit/banks" -> JSONObject().put("mode", mode).put("available", banks.isNotEmpty())
                .put("banks", JSONArray(banks.map { JSONObject().put("name", it.first).put("persianName", it.second) }))
            "POST /goals/#/mandate" -> createMandate(goalOf(u, id), b.optString("bank").ifBlank { null })
            "PUT /goals/#/iban" -> ibanOf(u, b.getLong("iban_id")).also { goalOf(u, id).ibanId = it.id }.let(::ibanJson)
            "GET /goals/#/redemption" -> goalOf(u, id).redemption ?: notFound("درخواست برداشت")
            "POST /goals/#/redemption" -> requestRedemption(goalOf(u, id))
            "GET /ibans" -> JSONArray(ibans.values.filter { it.userId == u.id }.map(::ibanJson))
            "POST /ibans" -> ibanJson(createIban(u, b.optString("iban"), b.optString("label")))
            "PUT /ibans/#/default" -> ibanJson(ibanOf(u, id).also(::makeDefault))
            "DELETE /ibans/#" -> {
                val item = ibanOf(u, id)
                if (goals.values.any { it.ibanId == id }) conflict("این شبا به هدفی وصل است و حذف نمی‌شود.")
                ibans -= id
                if (item.isDefault) ibans.values.firstOrNull { it.userId == u.id }?.isDefault = true
                null
            }
            "GET /wallet" -> wallet(u)
            "GET /tickets" -> {
                val q = query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
                val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val size = q["size"]?.toIntOrNull()?.coerceIn(1, 50) ?: 10
                val mine = tickets.values.filter { it.userId == u.id }.sortedByDescending { it.order }
                JSONObject().put("page", page).put("size", size).put("count", mine.size)
                    .put("items", JSONArray(mine.drop((page - 1) * size).take(size).map { ticketJson(it).apply { remove("messages") } }))
            }
            "GET /tickets/#" -> ticketJson(ticketOf(u, id))
            "POST /tickets" -> {
                val subject = b.getString("subject").trim().takeIf { it.length in 5..120 } ?: invalid("موضوع ۵ تا ۱۲۰ نویسه است.")
                val body = checkBody(b)
                Ticket(++seq, u.id, b.getString("category"), subject).also { tickets[it.id] = it }.let { addMessage(it, body, false) }
            }
            "POST /tickets/#/messages" -> addMessage(ticketOf(u, id), checkBody(b), false)
            "POST /engagement/visit" -> visit(u)
            "POST /push/poll" -> JSONArray(pushes.filter { it.first == u.id && it.second.getLong("id") > b.optLong("after") }.map { it.second }.take(20))
            else -> notFound("مسیر")
        }
    }

    // ---- auth ----

    private fun requestOtp(b: JSONObject): JSONObject {
        val mobile = mobileOf(b); val purpose = purposeOf(b)
        val user = users[mobile]
        if (purpose == "login" && user == null) notFound("حسابی با این شماره")
        user?.suspended?.let { throw Fail(403, it, "account suspended") }
        if (purpose == "signup" && (b.optString("national_code").isBlank() || b.optString("birth_date").isBlank()))
            invalid("کد ملی و تاریخ تولد را وارد کن.", "identity required")
        val wait = otps["$mobile|$purpose"]?.let { (it.second + OTP_RESEND_S * 1000L - now() + 999) / 1000 } ?: 0
        if (wait > 0) throw Fail(429, "برای کد تازه کمی صبر کن.", "otp throttled", wait.toInt())
        val code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
        otps["$mobile|$purpose"] = code to now()
        lastOtps[mobile] = code
        println("[ApiStandIn] OTP for $mobile ($purpose): $code")
        return JSONObject().put("mobile", mobile).put("delivery", "sms").put("expires_in", OTP_LIFETIME_S).put("retry_after", OTP_RESEND_S)
    }

    /** A pending code is single-use; once it is spent (even if sign-up then fails) a new one may be asked at once. */
    private fun verifyOtp(b: JSONObject): JSONObject {
        val mobile = mobileOf(b); val purpose = purposeOf(b)
        val otp = otps["$mobile|$purpose"]?.takeIf { now() - it.second <= OTP_LIFETIME_S * 1000L } ?: invalid("اعتبار کد تمام شده؛ کد تازه بگیر.")
        if (otp.first != digits(b.getString("code"))) invalid("این کد درست نیست.")
        otps -= "$mobile|$purpose"
        val user = if (purpose == "login") users[mobile] ?: notFound("حسابی با این شماره")
        else signup(mobile, digits(b.optString("national_code")), digits(b.optString("birth_date")))
        user.suspended?.let { throw Fail(403, it, "account suspended") }
        if (user.secret == null) return issue(user)
        val challenge = token()
        challenges[challenge] = user.id to now() + 300_000
        return JSONObject().put("mfa_required", true).put("mfa_challenge", challenge).put("expires_in", 300)
    }

    /** An existing mobile must bring its own identity; a new one a valid national code and a past Persian date (yyyyMMdd). */
    private fun signup(mobile: String, nationalCode: String, birthDate: String): User {
        val mismatch = "کد ملی و تاریخ تولد با اطلاعات ثبت‌شده هم‌خوانی ندارد."
        users[mobile]?.let {
            if (it.nationalCode != nationalCode) invalid("این شماره با کد ملی واردشده هم‌خوانی ندارد.", "identity does not match account")
            return if (it.birthDate == birthDate) it else invalid(mismatch, "identity details do not match")
        }
        if (users.values.any { it.nationalCode == nationalCode }) invalid("این کد ملی به شماره دیگری وصل است.", "identity does not match account")
        val persianYear = LocalDate.now(tehran).let { if (it.dayOfYear < 80) it.year - 622 else it.year - 621 }
        val (y, mo, d) = birthDate.takeIf { it.matches(Regex("\\d{8}")) }?.let { listOf(it.take(4), it.substring(4, 6), it.drop(6)).map(String::toInt) } ?: listOf(0, 0, 0)
        if (!validNationalCode(nationalCode) || y !in 1300 until persianYear || mo !in 1..12 || d !in 1..(if (mo <= 6) 31 else 30))
            invalid(mismatch, "identity details do not match")
        return newUser(mobile, nationalCode, birthDate, null, null)
    }

    private fun validNationalCode(c: String): Boolean {
        if (!c.matches(Regex("\\d{10}")) || c.all { it == c[0] }) return false
        val s = (0..8).sumOf { (c[it] - '0') * (10 - it) } % 11
        return c[9] - '0' == if (s < 2) s else 11 - s
    }

    private fun newUser(mobile: String, nationalCode: String, birthDate: String, first: String?, last: String?): User {
        require(users[mobile] == null) { "user $mobile exists" }
        return User(++seq, mobile, nationalCode, birthDate, first, last).also { users[mobile] = it }
    }

    private fun issue(u: User): JSONObject =
        sessionJson(Session(u.id, token(), now() + ACCESS_LIFETIME_S * 1000L, token(), now() + REFRESH_LIFETIME_S * 1000L).also { sessions += it })

    private fun sessionJson(s: Session) = JSONObject().put("access_token", s.access).put("refresh_token", s.refresh)
        .put("access_expires_in", ACCESS_LIFETIME_S).put("refresh_expires_in", REFRESH_LIFETIME_S).put("user", userJson(userById(s.userId)))

    private fun userJson(u: User) = JSONObject().put("id", u.id).put("mobile", u.mobile).put("national_code", u.nationalCode)
        .put("avatar_id", u.avatar).put("theme_preference", u.theme).put("first_name", u.first).put("last_name", u.last)

    /** A 6-digit TOTP, or an unused recovery code (spent here). */
    private fun checkMfa(u: User, secret: String, code: String): Boolean =
        checkTotp(secret, code) || u.recovery.remove(code.uppercase().filter { it.isLetterOrDigit() })

    /** Accepts one 30 s step either side of now. */
    private fun checkTotp(secret: String, code: String): Boolean {
        val step = System.currentTimeMillis() / 30_000
        return code.matches(Regex("\\d{6}")) && (-1..1).any { totpAt(secret, step + it) == code }
    }

    private fun totpAt(secret: String, step: Long): String {
        val key = ByteArrayOutputStream()
        var buffer = 0; var bits = 0
        for (c in secret.uppercase().filter { it in B32 }) {
            buffer = (buffer shl 5) or B32.indexOf(c); bits += 5
            if (bits >= 8) { bits -= 8; key.write((buffer shr bits) and 0xff) }
        }
        val h = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }.doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val o = h[19].toInt() and 15
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return String.format(Locale.ROOT, "%06d", bin % 1_000_000)
    }

    // ---- goals, direct debit, IBANs, redemption, wallet ----

    private fun createGoal(u: User, b: JSONObject): Goal {
        val months = b.getInt("duration_months"); val days = b.optInt("duration_days")
        if (b.getString("name").isBlank() || b.getLong("target_toman") <= 0 || b.getLong("contribution_toman") <= 0 || months < 0 || days < 0 ||
            months + days == 0 || b.getString("frequency") !in setOf("weekly", "monthly") ||
            b.getString("strategy") !in setOf("tether", "gold", "balanced") || b.getInt("tether_share") !in 0..100
        ) invalid("اطلاعات هدف کامل یا درست نیست.")
        val fields = JSONObject(b, arrayOf("category", "product_url", "target_toman", "duration_months", "duration_days", "contribution_toman", "frequency", "strategy", "tether_share"))
        val ibanId = if (b.has("iban_id")) ibanOf(u, b.getLong("iban_id")).id else null
        return Goal(++seq, u.id, fields.put("name", b.getString("name").trim()), 0, ibanId).also { goals[it.id] = it }
    }

    private fun goalJson(g: Goal) = JSONObject(g.fields.toString()).put("id", g.id).put("user_iban_id", g.ibanId ?: JSONObject.NULL)
        .put("funded_toman", g.funded).put("reached_at", g.reachedAt).put("status", g.status).put("created_at", g.createdAt)

    /** Live mode needs a listed bank and answers a bank https link to sign at; mock mode records a trial mandate. */
    private fun createMandate(g: Goal, bank: String?): JSONObject {
        if (g.mandate?.getString("status") == "active") conflict("مجوز برداشت این هدف فعال است.")
        if (bank != null && banks.none { it.first == bank } || mode == "live" && bank == null) invalid("بانکی را از فهرست انتخاب کن.")
        val id = ++seq
        val live = mode == "live"
        return JSONObject().put("id", id).put("mode", mode).put("bank", bank)
            .put("status", if (live) "awaiting_bank_signature" else "mock_pending_activation")
            .put("redirect_url", if (live) "https://$bank.bank.test/direct-debit/authorize?mandate=$id" else null)
            .also { g.mandate = it }
    }

    private fun createIban(u: User, raw: String, label: String): Iban {
        val iban = digits(raw).uppercase()
        if (!iban.matches(Regex("IR\\d{24}"))) invalid("شماره شبا باید با IR شروع شود و ۲۴ رقم داشته باشد.")
        if (label.isBlank()) invalid("برای شبا نامی بنویس.")
        return Iban(++seq, u.id, iban, label.trim(), ibans.values.none { it.userId == u.id }).also { ibans[it.id] = it }
    }

    private fun makeDefault(item: Iban) = ibans.values.filter { it.userId == item.userId }.forEach { it.isDefault = it === item }

    private fun ibanJson(i: Iban) = JSONObject().put("id", i.id).put("label", i.label).put("bank", banks.find { it.third == i.iban.substring(4, 7) }?.second)
        .put("masked_iban", i.iban.take(4) + "*".repeat(18) + i.iban.takeLast(4)).put("status", "unverified").put("is_default", i.isDefault)

    /** Only for a reached goal with a destination IBAN, once; gross is the goal's market value (else its funded amount). */
    private fun requestRedemption(g: Goal): JSONObject {
        if (g.status != "goal_reached") conflict("این هدف هنوز کامل نشده است.")
        if (g.redemption != null) conflict("برای این هدف قبلاً درخواست ثبت شده است.")
        val iban = g.ibanId?.let { ibans[it] } ?: invalid("اول شبای مقصد را انتخاب کن.")
        val gross = marketValue(g) ?: g.funded
        val fee = gross * REDEMPTION_FEE_PERCENT / 100
        return JSONObject().put("id", ++seq).put("goal_id", g.id).put("goal_name", g.name).put("destination_iban", ibanJson(iban))
            .put("status", "liquidation_pending").put("gross_toman", gross).put("fee_toman", fee).put("net_toman", gross - fee)
            .put("requested_at", iso()).also { g.redemption = it }
    }

    /** The tether share of the funded amount follows the tether quote since funding, the rest the 18k gold quote; null without quotes. */
    private fun marketValue(g: Goal): Long? {
        val tetherPart = g.funded * g.fields.getInt("tether_share") / 100
        fun part(amount: Long, at: Long?, name: String): Long? = if (amount == 0L) 0L else at?.let { a -> quotes[name]?.let { amount * it.first / a } }
        return part(tetherPart, g.tetherAt, "tether")?.let { t -> part(g.funded - tetherPart, g.goldAt, "gold18k")?.let { t + it } }
    }

    /** No cash is held here, so cash_balance_toman is null. */
    private fun wallet(u: User): JSONObject {
        val held = goalsOf(u).filter { it.funded > 0 }
        val values = held.map(::marketValue)
        return JSONObject().put("cash_balance_toman", JSONObject.NULL).put("invested_cost_toman", held.sumOf { it.funded })
            .put("market_value_toman", if (null in values) JSONObject.NULL else values.sumOf { it!! })
            .put("positions", JSONArray(held.mapIndexed { i, g ->
                JSONObject().put("goal_id", g.id).put("goal_name", g.name).put("strategy", g.fields.getString("strategy"))
                    .put("invested_cost_toman", g.funded).put("market_value_toman", values[i] ?: JSONObject.NULL)
            }))
    }

    // ---- tickets, engagement, quotes ----

    private fun checkBody(b: JSONObject) = b.optString("body").trim().takeIf { it.length in 10..4000 } ?: invalid("متن پیام باید دست‌کم ۱۰ نویسه باشد.")

    /** A user message leaves the ticket "open" (waiting), a staff reply "answered". */
    private fun addMessage(t: Ticket, body: String, fromStaff: Boolean): JSONObject {
        t.messages.put(JSONObject().put("id", ++seq).put("from_staff", fromStaff).put("body", body).put("created_at", iso()))
        t.status = if (fromStaff) "answered" else "open"; t.at = iso(); t.order = ++seq
        return ticketJson(t)
    }

    private fun ticketJson(t: Ticket) = JSONObject().put("id", t.id).put("category", t.category).put("subject", t.subject)
        .put("status", t.status).put("last_activity_at", t.at).put("messages", t.messages)

    /** Days are Tehran days; weeks start on Saturday. The featured goal is the newest. */
    private fun visit(u: User): JSONObject {
        val today = LocalDate.now(tehran)
        val first = u.visits.add(today)
        var streak = 0
        while (today.minusDays(streak.toLong()) in u.visits) streak++
        var longest = 0; var run = 0; var previous: LocalDate? = null
        for (day in u.visits) { run = if (previous?.plusDays(1) == day) run + 1 else 1; longest = maxOf(longest, run); previous = day }
        val weekStart = today.minusDays(((today.dayOfWeek.value + 1) % 7).toLong())
        val week = (0L..6L).map { weekStart.plusDays(it) in u.visits }
        val goal = goalsOf(u).lastOrNull()
        val progress = goal?.let { (it.funded * 100 / it.fields.getLong("target_toman")).toInt().coerceIn(0, 100) } ?: 0
        return JSONObject().put("current_streak_days", streak).put("longest_streak_days", longest).put("active_days", u.visits.size)
            .put("weekly_active_days", week.count { it }).put("weekly_goal_days", 4).put("week_activity", JSONArray(week))
            .put("weekday_labels", JSONArray(listOf("ش", "ی", "د", "س", "چ", "پ", "ج")))
            .put("next_milestone_days", listOf(3, 7, 14, 30, 60, 100, 180, 365).firstOrNull { it > streak } ?: (streak / 365 + 1) * 365)
            .put("first_visit_today", first).put("visited_today", true)
            .put("growth_stage", when { goal == null -> "seed"; progress == 0 -> "sprout"; progress < 50 -> "stem"; else -> "spike" })
            .put("next_action", when {
                goal == null -> "create_goal"; goal.status == "goal_reached" -> "claim_goal"
                goal.ibanId == null -> "assign_iban"; goal.mandate == null -> "activate_mandate"; else -> "view_goal"
            })
            .put("featured_goal", goal?.let {
                JSONObject().put("id", it.id).put("name", it.name).put("progress_percent", progress)
                    .put("next_checkpoint", listOf(25, 50, 75, 100).first { c -> c > progress || c == 100 })
            })
    }

    private fun defaultQuotes() {
        val at = iso()
        quotes["tether"] = 93_500L to at; quotes["gold18k"] = 7_150_000L to at; quotes["tetherGold"] = 310_000_000L to at
    }

    private fun quotesJson() = JSONObject().apply { quotes.forEach { (name, q) -> put(name, JSONObject().put("priceToman", q.first).put("quotedAtIso", q.second)) } }

    // ---- helpers ----

    private fun invalid(message: String, key: String = "invalid"): Nothing = throw Fail(422, message, key)
    private fun conflict(message: String): Nothing = throw Fail(409, message, "conflict")
    private fun notFound(what: String): Nothing = throw Fail(404, "$what پیدا نشد.", "not found")
    private fun now(): Long = System.currentTimeMillis()
    private fun iso(): String = OffsetDateTime.now(tehran).withNano(0).toString()
    private fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { String.format(Locale.ROOT, "%02x", it) }
    private fun randomB32(n: Int) = String(CharArray(n) { B32[random.nextInt(32)] })
    private fun digits(s: String) = s.filter(Char::isLetterOrDigit)
    private fun mobileOf(b: JSONObject) = digits(b.getString("mobile")).takeIf { it.matches(Regex("09\\d{9}")) } ?: invalid("شماره موبایل معتبر نیست.")
    private fun purposeOf(b: JSONObject) = b.getString("purpose").takeIf { it == "login" || it == "signup" } ?: invalid("نوع درخواست معتبر نیست.")
    private fun userOf(mobile: String) = users[mobile] ?: error("no user $mobile")
    private fun userById(id: Long) = users.values.first { it.id == id }
    private fun goalsOf(u: User) = goals.values.filter { it.userId == u.id }
    private fun goalOf(u: User, id: Long) = goals[id]?.takeIf { it.userId == u.id } ?: notFound("هدف")
    private fun ibanOf(u: User, id: Long) = ibans[id]?.takeIf { it.userId == u.id } ?: notFound("شبا")
    private fun ticketOf(u: User, id: Long) = tickets[id]?.takeIf { it.userId == u.id } ?: notFound("گفتگو")
}
