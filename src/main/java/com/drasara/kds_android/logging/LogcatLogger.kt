/*
 * Sends each log call to Android logcat under the tag given at construction, mapping the four
 * levels to Log.d, Log.i, Log.w and Log.e along with the optional throwable.
 */
package com.drasara.kds_android.logging

import android.util.Log

class LogcatLogger(private val tag: String) : Logger {

    override fun debug(message: String, t: Throwable?) {
        Log.d(tag, message, t)
    }

    override fun info(message: String, t: Throwable?) {
        Log.i(tag, message, t)
    }

    override fun warn(message: String, t: Throwable?) {
        Log.w(tag, message, t)
    }

    override fun error(message: String, t: Throwable?) {
        Log.e(tag, message, t)
    }
}
