/*
 * Turns a level and a message into one finished log line, which FileLogger then writes.
 */
package com.drasara.kds_android.logging

interface LogFormatter {
    fun format(level: LogLevel, message: String): String
}
