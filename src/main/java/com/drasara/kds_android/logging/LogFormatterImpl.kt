/*
 * Builds each log line from a Tokyo-time timestamp, the padded level name, the Android release,
 * the class name given at construction, the device's Wi-Fi IPv4 address and an InstanceID
 * identifier, followed by the message. The IP address and the ID are looked up again on every
 * format call and are not cached.
 */
package com.drasara.kds_android.logging

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import com.google.android.gms.iid.InstanceID
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ログのフォーマッタ
 *
 * @property context コンテキスト
 * @property className クラス名
 */
class LogFormatterImpl
constructor(
        private val context: Context,
        private val className: String
) : LogFormatter {

    // %-7s left-aligns the bracketed level in seven columns, so "<INFO>" gets one trailing space
    // and "<DEBUG>" gets none.
    override fun format(level: LogLevel, message: String): String = String.format(
            "%s %-7s (OS=%s) (CLASS=%s) (IP=%s) (UUID=%s) %s",
            // 出力日時
            synchronized(DATE_FORMAT) { DATE_FORMAT.format(Date()) },
            // ログレベル
            "<${level.name}>",
            // Androidバージョン
            Build.VERSION.RELEASE,
            // クラス名
            className,
            // IPアドレス
            getIpAddress(),
            // instanceId
            getInstanceId(),
            // メッセージ
            message
    )

    /**
     * IPアドレスを取得する
     *
     * @return IPアドレス
     */
    private fun getIpAddress(): String = try {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val buffer = ByteBuffer.allocate(4).apply {
            order(ByteOrder.LITTLE_ENDIAN)
            @Suppress("DEPRECATION")
            putInt(wifiManager.connectionInfo.ipAddress)
        }
        // Four bytes yield an IPv4 address; any exception on the way, including a failed cast,
        // gives an empty string.
        InetAddress.getByAddress(null, buffer.array()).hostAddress
    } catch (e: Exception) {
        ""
    }

    /**
     * インスタンスIDを取得する
     *
     * @return instanceId
     */
    private fun getInstanceId(): String = InstanceID.getInstance(context).id

    companion object {
        /**
         * SimpleDateFormat is not thread-safe, so this shared instance is used only inside
         * synchronized(DATE_FORMAT) in format.
         */
        private val DATE_FORMAT: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).apply {
            timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        }
    }
}
