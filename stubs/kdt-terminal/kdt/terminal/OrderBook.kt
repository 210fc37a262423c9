// Stands in for the store terminal (KDT) and its printer for this project's runs and tests:
// the order book the terminal keeps (store, KDs, tables, ordered items), loaded from book.json.
package kdt.terminal

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.io.File
import java.time.Clock
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** yyyyMMddHHmmss, the form the app parses order_date, pos_update_time and cooked_time with. */
internal val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
internal val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

data class Company(val company_code: String, val company_name: String)

data class Store(
    val store_code: String,
    val store_name: String,
    val pos_ip_address: String,
    val pos_version: String,
)

/** Terminal settings handed out by get_open_info. An empty business_date means "today". */
data class Settings(
    val api_version: String,
    val kdt_version: String,
    val ope_id: String,
    val business_date: String = "",
    val refresh_interval: Int,
    val on_time_minute: Int,
    val warning_time_minute: Int,
    val sort_order_type: Int,
)

data class KdEntry(val kd_number: String, val name: String)

data class Table(
    val table_no: String,
    val table_name: String,
    val floor_name: String,
    val total_customer_count: Int,
    /** Voucher serial; the voucher_number sent is business date (8 chars) + this. */
    val voucher_no: String,
    val header_color: String? = null,
    val header_text_color: String? = null,
    val dishup_memo: String? = null,
)

/** A handwritten memo: polylines on a width x height canvas, drawn into a PNG on request. */
data class Memo(val width: Int, val height: Int, val strokes: List<List<List<Int>>>)

data class BookSubMenu(
    val sub_menu_key_id: String,
    val sub_menu_category_name: String,
    val sub_menu_commodity_name: String,
    val qty: Int,
    var cooking_status: String,
    var kd_cooking_status: String,
    val multi_select_flg: Boolean = false,
    val order_priority: String = "1",
    var print_status: Int = 0,
    val order_number: Int? = null,
    var cooked_time: String? = null,
    val free_word_flg: Boolean = false,
    val memo: Memo? = null,
)

data class BookItem(
    val key_id: String,
    val group_id: String,
    val kd_number: String,
    val table_no: String,
    val order_number: Int,
    val commodity_code: String,
    val commodity_name: String,
    val p_category_name: String,
    var cooking_status: String,
    var kd_cooking_status: String,
    /** "30" is a cancelled line (the app shows it as status -1). */
    var order_status: String = "10",
    val order_priority: String = "1",
    var print_status: Int = 0,
    val print_method: String = "1",
    val course_menu_flg: Boolean = false,
    @param:JsonProperty("is_first_order") @get:JsonProperty("is_first_order")
    val first_order: Boolean = true,
    val free_word_flg: Boolean = false,
    val to_display_flg: String? = "0",
    /** Absolute yyyyMMddHHmmss; when absent, ordered_minutes_ago before the book was loaded. */
    val order_date: String? = null,
    val ordered_minutes_ago: Long? = null,
    var cooked_time: String? = null,
    var pos_update_time: String? = null,
    val memo: Memo? = null,
    val sub_menu_list: List<BookSubMenu> = emptyList(),
) {
    fun deepCopy(): BookItem = copy(sub_menu_list = sub_menu_list.map { it.copy() })
}

data class Book(
    /** Free text naming the file's purpose (JSON has no comments). */
    val about: String? = null,
    val company: Company,
    val store: Store,
    val terminal: Settings,
    val kd_list: List<KdEntry>,
    val tables: List<Table>,
    val items: List<BookItem>,
) {
    val businessDate: String get() = terminal.business_date

    fun kd(kdNumber: String): KdEntry? = kd_list.firstOrNull { it.kd_number == kdNumber }
    fun table(tableNo: String): Table? = tables.firstOrNull { it.table_no == tableNo }

    companion object {
        private val mapper = jacksonObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)

        /**
         * Reads the data file and fixes the times relative to [clock]: an empty business date
         * becomes today, ordered_minutes_ago becomes an order_date, and items already cooked (2 or
         * 3) without a cooked_time get one a minute after their order.
         */
        fun load(file: File, clock: Clock): Book {
            val raw: Book = mapper.readValue(file)
            val now = LocalDateTime.now(clock)
            val items = raw.items.map { item ->
                val ordered = item.order_date?.let { LocalDateTime.parse(it, TIME) }
                    ?: now.minusMinutes(item.ordered_minutes_ago ?: 0)
                val cooked = item.cooked_time ?: if (kdStatusOf(item.kd_cooking_status) in 2..3)
                    ordered.plusMinutes(1).format(TIME) else null
                item.copy(
                    order_date = ordered.format(TIME),
                    ordered_minutes_ago = null,
                    pos_update_time = item.pos_update_time ?: ordered.format(TIME),
                    cooked_time = cooked,
                    sub_menu_list = item.sub_menu_list.map { it.copy() },
                )
            }
            val ids = items.groupBy { it.key_id }.filterValues { it.size > 1 }.keys
            require(ids.isEmpty()) { "duplicate key_id in ${file.path}: $ids" }
            items.forEach { item ->
                requireNotNull(raw.kd_list.firstOrNull { it.kd_number == item.kd_number }) {
                    "item ${item.key_id}: kd_number ${item.kd_number} is not in kd_list"
                }
                requireNotNull(raw.tables.firstOrNull { it.table_no == item.table_no }) {
                    "item ${item.key_id}: table_no ${item.table_no} is not in tables"
                }
            }
            val day = raw.terminal.business_date.ifEmpty { now.format(DAY) }
            return raw.copy(terminal = raw.terminal.copy(business_date = day), items = items)
        }

        /**
         * The app sends kd_cooking_status as "0" + its Int status: "00".."03", and "0-1" for -1.
         * Returns null for anything else.
         */
        fun kdStatusOf(text: String): Int? {
            val t = text.trim()
            val n = (if (t.startsWith("0-")) t.substring(1) else t).toIntOrNull() ?: return null
            return n.takeIf { it in -1..3 }
        }

        /** The book's own form of a status: "00".."03", "-1". */
        fun kdStatusText(status: Int): String = if (status < 0) status.toString() else "0$status"
    }
}
