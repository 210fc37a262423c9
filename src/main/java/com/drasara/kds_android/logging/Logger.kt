/*
 * Defines a four-level logging contract. Each message-only overload forwards to its two-argument
 * form with a null throwable, so implementers write only the four two-argument methods.
 */
package com.drasara.kds_android.logging

interface Logger {

    fun debug(message: String) = debug(message, null)

    fun debug(message: String, t: Throwable?)

    fun info(message: String) = info(message, null)

    fun info(message: String, t: Throwable?)

    fun warn(message: String) = warn(message, null)

    fun warn(message: String, t: Throwable?)

    fun error(message: String) = error(message, null)

    fun error(message: String, t: Throwable?)
}
