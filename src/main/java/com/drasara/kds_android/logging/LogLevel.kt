package com.drasara.kds_android.logging

/**
 * ログレベル (DEBUG < INFO < WARN < ERROR)
 */
enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR;

    fun lessThan(other: LogLevel): Boolean = ordinal < other.ordinal
}
