/*
 * Appends formatted log lines to one file. Each level method calls log, which drops the message
 * when the size checker reports its files are over the limit or when the level is below
 * lowestLevel. Otherwise it asks the formatter for the line and passes it to appendLog, which
 * opens the file in append mode and closes it again for every message.
 */
package com.drasara.kds_android.logging

import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter

/**
 * ログをファイルに出力するためのクラス
 *
 * @property lowestLevel 出力するログの最低レベル
 * @property formatter フォーマッタ
 * @property file ストレージ上にあるログファイル
 * @property fileSizeChecker ログファイルのサイズチェッカ
 */
class FileLogger
constructor(
        private val lowestLevel: LogLevel,
        private val formatter: LogFormatter,
        private val file: File,
        private val fileSizeChecker: FileSizeChecker
) : Logger {

    override fun debug(message: String, t: Throwable?) {
        log(LogLevel.DEBUG, message, t)
    }

    override fun info(message: String, t: Throwable?) {
        log(LogLevel.INFO, message, t)
    }

    override fun warn(message: String, t: Throwable?) {
        log(LogLevel.WARN, message, t)
    }

    override fun error(message: String, t: Throwable?) {
        log(LogLevel.ERROR, message, t)
    }

    private fun log(level: LogLevel, message: String, t: Throwable?) {
        // This check comes before the level check, so once the files checked by fileSizeChecker
        // exceed limitBytes, nothing more is written at any level.
        if (fileSizeChecker.exceedsLimit()) {
            return
        }
        if (level.lessThan(lowestLevel)) {
            return
        }
        val formattedMessage = formatter.format(level, message)
        appendLog(file, formattedMessage, t)
    }

    private fun appendLog(file: File, message: String, t: Throwable?) {
        try {
            val bufferedWriter = BufferedWriter(FileWriter(file, true))
            PrintWriter(bufferedWriter).use { printWriter ->
                if (t == null) {
                    printWriter.println(message)
                } else {
                    // With a throwable, the message is followed by " : " and the stack trace
                    // begins on that same line.
                    printWriter.print("$message : ")
                    t.printStackTrace(printWriter)
                }
            }
        } catch (e: IOException) {
            // IO failures go to logcat instead of being rethrown, so an IOException while writing
            // never reaches the code that logged.
            Log.e(TAG, "ログ出力処理で例外発生", e)
        }
    }

    companion object {
        private val TAG = "FileLogger"
    }
}
