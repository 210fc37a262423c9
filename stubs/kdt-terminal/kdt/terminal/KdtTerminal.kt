// Stands in for the store terminal (KDT) and its printer for this project's runs and tests:
// serves the /kdt/... routes the kitchen display app calls (and the /backbone/up_file log upload
// the terminal's hq_ip_address points to) from an order book loaded from book.json.
package kdt.terminal

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Clock
import java.time.Duration
import java.time.LocalDateTime
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A job that reached the printer: print_order or print_test. */
data class PrintJob(
    val route: String,
    val printerIp: String,
    val kdNumber: String?,
    val printKdFlg: Boolean,
    val printType: String?,
    val kdsId: String?,
    /** key_ids printed (print_order), or the print_infos keys (print_test). */
    val keys: List<String>,
    /** The text as printed, one line per entry. */
    val lines: List<String>,
    val time: String,
)

/** One file part received by /backbone/up_file. */
class UploadedFile(
    val field: String,
    val fileName: String,
    val contentType: String?,
    val bytes: ByteArray,
    val clientType: String?,
    val companyCode: String,
    val storeCode: String,
    val time: String,
) {
    override fun toString() = "UploadedFile($field, $fileName, ${bytes.size} bytes, $companyCode/$storeCode)"
}

data class Disconnect(val kdsId: String, val kdsVersion: String?, val time: String)

/** A KDS as last seen by get_open_info. */
data class KdsConnection(
    val kdsId: String,
    val kdsVersion: String?,
    val kdsAddress: String?,
    val dishupFlag: String?,
    val time: String,
)

/** Every request received, in order; header names lower-cased. */
data class ReceivedRequest(val method: String, val path: String, val headers: Map<String, String>, val body: String)

/**
 * result_status values: 0 success; 1 body missing or malformed; 2 kd_number not in the book;
 * 3 key (key_id, sub_menu_key_id, menu_key) not in the book; 4 value out of range;
 * 5 no memo for that key; 6 kds_id header missing; 7 store not open; 9 unknown route or method, or internal error.
 * These come with HTTP 200 (the app reads only the body), except 404/405/500 and /backbone/up_file,
 * whose caller looks only at the HTTP status (401 no "lt" header, 400 not multipart).
 */
class KdtTerminal(
    val port: Int = 8182,
    val bookFile: File = File("stubs/kdt-terminal/book.json"),
    private val clock: Clock = Clock.systemDefaultZone(),
    /** When set, uploaded log files are also written here. */
    val uploadDir: File? = null,
    private val log: ((String) -> Unit)? = null,
) {
    private val mapper = jacksonObjectMapper()
    private val lock = Any()
    private var book: Book = Book.load(bookFile, clock)
    private val jobs = mutableListOf<PrintJob>()
    private val files = mutableListOf<UploadedFile>()
    private val gone = mutableListOf<Disconnect>()
    private val connected = linkedMapOf<String, KdsConnection>()
    private val received = mutableListOf<ReceivedRequest>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    // ---- API for tests ----------------------------------------------------------------------

    val printJobs: List<PrintJob> get() = synchronized(lock) { jobs.toList() }
    val uploads: List<UploadedFile> get() = synchronized(lock) { files.toList() }
    val disconnects: List<Disconnect> get() = synchronized(lock) { gone.toList() }
    val connections: Map<String, KdsConnection> get() = synchronized(lock) { LinkedHashMap(connected) }
    val requests: List<ReceivedRequest> get() = synchronized(lock) { received.toList() }

    /** The store's business state: while closed, the terminal refuses open info and cooking lists. */
    @Volatile
    var storeOpen = true

    /** The port actually bound (differs from [port] when that was 0). */
    val boundPort: Int get() = server?.address?.port ?: port
    val baseUrl: String get() = "http://127.0.0.1:$boundPort"

    /** Snapshots (copies) of the book as it stands. */
    fun book(): Book = synchronized(lock) { book.copy(items = book.items.map { it.deepCopy() }) }
    fun item(keyId: String): BookItem? = synchronized(lock) { book.items.firstOrNull { it.key_id == keyId }?.deepCopy() }
    fun items(kdNumber: String? = null): List<BookItem> = synchronized(lock) {
        book.items.filter { kdNumber == null || it.kd_number == kdNumber }.map { it.deepCopy() }
    }
    fun subMenu(keyId: String, subMenuKeyId: String): BookSubMenu? =
        item(keyId)?.sub_menu_list?.firstOrNull { it.sub_menu_key_id == subMenuKeyId }

    /** A new order line arriving from the POS; order_date defaults to now. */
    fun addItem(item: BookItem) = synchronized(lock) {
        require(book.items.none { it.key_id == item.key_id }) { "key_id ${item.key_id} already in the book" }
        require(book.kd(item.kd_number) != null && book.table(item.table_no) != null) { "unknown kd_number or table_no" }
        val at = item.order_date ?: now().minusMinutes(item.ordered_minutes_ago ?: 0).format(TIME)
        book = book.copy(items = book.items + item.deepCopy().copy(
            order_date = at, ordered_minutes_ago = null, pos_update_time = item.pos_update_time ?: at))
    }

    /** Changes the terminal's settings (refresh interval, layout, times), as its operator would. */
    fun changeSettings(change: (Settings) -> Settings) = synchronized(lock) {
        book = book.copy(terminal = change(book.terminal))
    }

    /** Reloads the book from [bookFile] and forgets all records. */
    fun reset() = synchronized(lock) {
        book = Book.load(bookFile, clock)
        storeOpen = true
        jobs.clear(); files.clear(); gone.clear(); connected.clear(); received.clear()
    }

    fun start(): KdtTerminal {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val ex = Executors.newFixedThreadPool(4) { r -> Thread(r, "kdt-terminal").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = ex
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private class Reply(val http: Int, val body: ByteArray)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes()
            val headers = ex.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.joinToString(",") }
            val path = ex.requestURI.path.trimEnd('/')
            val method = ex.requestMethod.uppercase()
            val isMultipart = headers["content-type"]?.lowercase()?.startsWith("multipart/") == true
            synchronized(lock) {
                received += ReceivedRequest(method, path, headers,
                    if (isMultipart) "<multipart ${body.size} bytes>" else String(body, Charsets.UTF_8))
            }
            val req = Req(method, path, headers, body)
            val r = route(req)
            log?.let { out ->
                val node = mapper.readTree(r.body)
                out("$method $path kds_id=${headers["kds_id"]} -> ${r.http} result_status=${node["result_status"]} ${node["message"]?.asText().orEmpty()}")
            }
            r
        } catch (e: Exception) {
            log?.invoke("error: $e")
            json(500, status(9, "ターミナル内部エラー: $e"))
        }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.http, reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private class Req(val method: String, val path: String, val headers: Map<String, String>, val body: ByteArray) {
        val kdsId: String? get() = headers["kds_id"]?.takeIf { it.isNotBlank() }
    }

    private fun route(req: Req): Reply {
        val post = req.method == "POST"
        return when (req.path) {
            "/kdt/get_open_info" -> if (post || req.method == "GET") getOpenInfo(req) else badMethod()
            "/kdt/get_cooking_list" -> if (post) getCookingList(req) else badMethod()
            "/kdt/update_cooking_status" -> if (post) updateCookingStatus(req) else badMethod()
            "/kdt/print_order" -> if (post) printOrder(req) else badMethod()
            "/kdt/print_test" -> if (post) printTest(req) else badMethod()
            "/kdt/disconnect_kds" -> if (post) disconnectKds(req) else badMethod()
            "/kdt/get_comment" -> if (post) getComment(req) else badMethod()
            "/backbone/up_file" -> if (post) upFile(req) else badMethod()
            else -> json(404, status(9, "不明な要求です: ${req.path}"))
        }
    }

    private fun badMethod() = json(405, status(9, "このメソッドは使えません"))

    private fun json(http: Int, node: JsonNode) = Reply(http, mapper.writeValueAsBytes(node))
    private fun ok(node: JsonNode) = json(200, node)

    private fun now(): LocalDateTime = LocalDateTime.now(clock)

    /** The fields every terminal reply carries. */
    private fun status(code: Int, message: String): ObjectNode = mapper.createObjectNode().apply {
        val b = book
        put("api_version", b.terminal.api_version)
        put("business_date", b.businessDate)
        put("company_code", b.company.company_code)
        put("store_code", b.store.store_code)
        put("kdt_version", b.terminal.kdt_version)
        put("pos_version", b.store.pos_version)
        put("ope_id", b.terminal.ope_id)
        put("order_sync_date", now().format(TIME))
        put("message", message)
        put("result_status", code)
    }

    private class BadRequest(val code: Int, message: String) : Exception(message)

    private fun fail(code: Int, message: String): Nothing = throw BadRequest(code, message)

    /** Runs [block] under the book lock; a BadRequest becomes a result_status reply. */
    private fun answer(block: () -> ObjectNode): Reply = synchronized(lock) {
        try {
            ok(block())
        } catch (e: BadRequest) {
            ok(status(e.code, e.message ?: ""))
        }
    }

    private fun bodyObject(req: Req): JsonNode {
        val node = try {
            mapper.readTree(req.body)
        } catch (e: Exception) {
            null
        }
        if (node == null || !node.isObject) fail(1, "リクエストの形式が正しくありません")
        return node
    }

    private fun JsonNode.text(field: String): String {
        val v = get(field)
        if (v == null || !v.isTextual) fail(1, "リクエストの形式が正しくありません ($field)")
        return v.asText()
    }

    private fun JsonNode.array(field: String): List<JsonNode> {
        val v = get(field)
        if (v == null || !v.isArray) fail(1, "リクエストの形式が正しくありません ($field)")
        return v.toList()
    }

    private fun knownKd(kdNumber: String): KdEntry =
        book.kd(kdNumber) ?: fail(2, "KD番号($kdNumber)はターミナルに登録されていません")

    // ---- routes -----------------------------------------------------------------------------

    private fun getOpenInfo(req: Req) = answer {
        val kdsId = req.kdsId ?: fail(6, "KDSのIDがありません")
        if (!storeOpen) fail(7, "開店処理が行われていません")
        connected[kdsId] = KdsConnection(kdsId, req.headers["kds_version"], req.headers["kds_address"],
            req.headers["kds_dishup_flag"], now().format(TIME))
        val b = book
        status(0, "").apply {
            put("company_name", b.company.company_name)
            put("store_name", b.store.store_name)
            put("hq_ip_address", baseUrl)
            put("pos_ip_address", b.store.pos_ip_address)
            putArray("kd_list").apply {
                b.kd_list.forEach { addObject().put("kd_number", it.kd_number).put("name", it.name) }
            }
            put("refresh_interval", b.terminal.refresh_interval)
            put("on_time_minute", b.terminal.on_time_minute)
            put("warning_time_minute", b.terminal.warning_time_minute)
            put("sort_order_type", b.terminal.sort_order_type)
            put("on_time_color", "#8298B2")
            put("warning_time_color", "#F0AD4E")
            put("late_time_color", "#D9534F")
        }
    }

    private fun getCookingList(req: Req) = answer {
        if (!storeOpen) fail(7, "開店処理が行われていません")
        val kdNumber = bodyObject(req).text("kd_number")
        knownKd(kdNumber)
        val now = now()
        val list = book.items.filter { it.kd_number == kdNumber }
            .sortedWith(compareBy({ it.order_date }, { it.key_id }))
        status(0, "").apply {
            val arr = putArray("cooking_list")
            for (item in list) {
                val table = book.table(item.table_no)!!
                val ordered = LocalDateTime.parse(item.order_date, TIME)
                arr.addObject().apply {
                    put("key_id", item.key_id)
                    put("group_id", item.group_id)
                    put("kd_number", item.kd_number)
                    put("commodity_code", item.commodity_code)
                    put("commodity_name", item.commodity_name)
                    put("p_category_name", item.p_category_name)
                    put("cooking_status", item.cooking_status)
                    put("kd_cooking_status", item.kd_cooking_status)
                    put("course_menu_flg", item.course_menu_flg)
                    put("is_first_order", item.first_order)
                    put("free_word_flg", item.free_word_flg)
                    put("order_date", item.order_date)
                    put("order_elapsed_time", Duration.between(ordered, now).seconds.coerceAtLeast(0).toInt())
                    put("order_number", item.order_number)
                    put("order_priority", item.order_priority)
                    put("order_status", item.order_status)
                    put("print_status", item.print_status)
                    put("print_method", item.print_method)
                    put("table_no", table.table_no)
                    put("table_name", table.table_name)
                    put("floor_name", table.floor_name)
                    put("total_customer_count", table.total_customer_count)
                    put("voucher_date", book.businessDate)
                    put("voucher_number", book.businessDate + table.voucher_no)
                    put("pos_update_time", item.pos_update_time)
                    put("dishup_memo", table.dishup_memo)
                    put("header_color", table.header_color)
                    put("header_text_color", table.header_text_color)
                    put("to_display_flg", item.to_display_flg)
                    put("cooked_time", item.cooked_time)
                    val subs = putArray("sub_menu_list")
                    for (s in item.sub_menu_list) subs.addObject().apply {
                        put("sub_menu_key_id", s.sub_menu_key_id)
                        put("sub_menu_category_name", s.sub_menu_category_name)
                        put("sub_menu_commodity_name", s.sub_menu_commodity_name)
                        put("qty", s.qty)
                        put("cooking_status", s.cooking_status)
                        put("kd_cooking_status", s.kd_cooking_status)
                        put("multi_select_flg", s.multi_select_flg)
                        put("order_priority", s.order_priority)
                        put("print_status", s.print_status)
                        if (s.order_number != null) put("order_number", s.order_number) else putNull("order_number")
                        put("cooked_time", s.cooked_time)
                        put("free_word_flg", s.free_word_flg)
                    }
                }
            }
        }
    }

    /** The book item a posted key_id (+ order_number) names on [kdNumber], and its listed sub menus. */
    private fun lineOf(kdNumber: String, entry: JsonNode): Pair<BookItem, List<BookSubMenu>> {
        val keyId = entry.text("key_id")
        val orderNumber = entry.get("order_number")?.takeIf { it.isNumber }?.asInt()
        val item = book.items.firstOrNull {
            it.key_id == keyId && it.kd_number == kdNumber && (orderNumber == null || it.order_number == orderNumber)
        } ?: fail(3, "注文($keyId)がKD番号($kdNumber)に見つかりません")
        val subKeys = entry.get("sub_menu_key_id")?.takeIf { it.isTextual }?.asText().orEmpty()
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val subs = subKeys.map { k ->
            item.sub_menu_list.firstOrNull { it.sub_menu_key_id == k }
                ?: fail(3, "サブメニュー($k)が注文($keyId)に見つかりません")
        }
        return item to subs
    }

    private fun updateCookingStatus(req: Req) = answer {
        val body = bodyObject(req)
        val kdNumber = body.text("kd_number")
        knownKd(kdNumber)
        val entries = body.array("cooking_items")
        // Check every entry first, so a bad one leaves the book untouched.
        val changes = entries.map { e ->
            val (item, subs) = lineOf(kdNumber, e)
            val text = e.text("kd_cooking_status")
            val st = Book.kdStatusOf(text) ?: fail(4, "調理ステータス($text)が正しくありません")
            Triple(item, subs, st)
        }
        val stamp = now().format(TIME)
        for ((item, subs, st) in changes) {
            val newText = Book.kdStatusText(st)
            fun cooked(old: String?) = when {
                st == 2 -> stamp
                st == 3 -> old ?: stamp
                else -> null
            }
            item.kd_cooking_status = newText
            item.cooked_time = cooked(item.cooked_time)
            for (s in subs) {
                s.kd_cooking_status = newText
                s.cooked_time = cooked(s.cooked_time)
            }
        }
        status(0, "")
    }

    private fun printOrder(req: Req) = answer {
        val body = bodyObject(req)
        val printerIp = body.text("printer_ip").ifBlank { fail(1, "プリンターIPがありません") }
        val kdNumber = body.text("kd_number")
        val kd = knownKd(kdNumber)
        val printKd = body.get("print_kd_flg")?.asBoolean(false) ?: false
        val orders = body.array("print_orders").map { lineOf(kdNumber, it) }
        if (orders.isEmpty()) fail(1, "印刷する注文がありません")
        val lines = mutableListOf<String>()
        if (printKd) lines += "[${kd.kd_number}] ${kd.name}"
        for ((item, subs) in orders) {
            val table = book.table(item.table_no)!!
            lines += "${table.table_name} No.${table.voucher_no} ${item.commodity_name}"
            subs.forEach { lines += "  ${it.sub_menu_category_name}: ${it.sub_menu_commodity_name} x${it.qty}" }
            item.print_status = 1
            subs.forEach { it.print_status = 1 }
        }
        jobs += PrintJob("print_order", printerIp, kdNumber, printKd, req.headers["print_type"], req.kdsId,
            orders.map { it.first.key_id }, lines, now().format(TIME))
        status(0, "")
    }

    private fun printTest(req: Req) = answer {
        val body = bodyObject(req)
        val printerIp = body.text("printer_ip").ifBlank { fail(1, "プリンターIPがありません") }
        val infos = body.array("print_infos").map { it.text("key") to it.text("value") }
        val lines = listOf("*** PRINT TEST ***", book.store.store_name) +
            infos.map { "${it.first}: ${it.second}" } + now().format(TIME)
        jobs += PrintJob("print_test", printerIp, null, false, req.headers["print_type"], req.kdsId,
            infos.map { it.first }, lines, now().format(TIME))
        status(0, "")
    }

    private fun disconnectKds(req: Req) = answer {
        val kdsId = req.kdsId ?: fail(6, "KDSのIDがありません")
        connected.remove(kdsId)
        gone += Disconnect(kdsId, req.headers["kds_version"], now().format(TIME))
        status(0, "")
    }

    private fun getComment(req: Req) = answer {
        val body = bodyObject(req)
        val menuKey = body.text("menu_key")
        val subKey = body.get("sub_menu_key")?.takeIf { it.isTextual }?.asText().orEmpty()
        // The app posts the line's group_id as menu_key; a key_id is taken too.
        val item = book.items.firstOrNull { it.group_id == menuKey }
            ?: book.items.firstOrNull { it.key_id == menuKey }
            ?: fail(3, "注文($menuKey)が見つかりません")
        val memo = if (subKey.isEmpty()) {
            item.memo.takeIf { item.free_word_flg }
        } else {
            val sub = item.sub_menu_list.firstOrNull { it.sub_menu_key_id == subKey }
                ?: fail(3, "サブメニュー($subKey)が注文($menuKey)に見つかりません")
            sub.memo.takeIf { sub.free_word_flg }
        } ?: fail(5, "メモがありません")
        status(0, "").put("free_word", Base64.getEncoder().encodeToString(MemoImage.png(memo)))
    }

    private fun upFile(req: Req): Reply = synchronized(lock) {
        if (req.headers["lt"].isNullOrBlank()) return json(401, status(1, "認証ヘッダー(lt)がありません"))
        val company = book.company.company_code
        val store = book.store.store_code
        val parts = Multipart.parse(req.headers["content-type"], req.body)
            ?: return json(400, status(1, "multipart/form-data ではありません"))
        val clientType = parts.firstOrNull { it.name == "clientType" && it.fileName == null }
            ?.let { String(it.bytes, Charsets.UTF_8) }
        val stamp = now().format(TIME)
        val got = parts.filter { it.fileName != null }.map {
            UploadedFile(it.name, it.fileName!!, it.contentType, it.bytes, clientType, company, store, stamp)
        }
        files += got
        uploadDir?.let { dir ->
            dir.mkdirs()
            got.forEach { File(dir, File(it.fileName).name).writeBytes(it.bytes) }
        }
        ok(status(0, "").apply { putArray("files").apply { got.forEach { add(it.fileName) } } })
    }
}

/**
 * Standalone: [port] [book file], or -Dkdt.port / -Dkdt.book / -Dkdt.uploadDir. Runs until killed.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: System.getProperty("kdt.port")?.toInt() ?: 8182
    val book = File(args.getOrNull(1) ?: System.getProperty("kdt.book") ?: "stubs/kdt-terminal/book.json")
    val uploadDir = System.getProperty("kdt.uploadDir")?.let(::File)
    val terminal = KdtTerminal(port, book, uploadDir = uploadDir, log = { println("[kdt] $it") }).start()
    println("KDT terminal stand-in on ${terminal.baseUrl} (book: ${book.absolutePath})")
    val done = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread {
        terminal.stop()
        done.countDown()
    })
    done.await()
}
