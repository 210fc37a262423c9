/*
 * Initialises LoggerFactory with the Application at process start, before any activity is created.
 */
package com.drasara.kds_android

import android.app.Application

import com.drasara.kds_android.logging.LoggerFactory

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LoggerFactory.init(this)
    }
}
