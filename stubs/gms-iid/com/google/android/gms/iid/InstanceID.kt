// Stand-in for Google Play services' Instance ID (com.google.android.gms:play-services-iid), which
// no registry here serves: keeps one random id per app install in the app's SharedPreferences.
package com.google.android.gms.iid

import android.content.Context
import java.util.UUID

class InstanceID private constructor(private val context: Context) {

    val id: String
        get() {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return prefs.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_ID, it).apply()
            }
        }

    companion object {
        private const val PREFS_NAME = "com.google.android.gms.iid"
        private const val KEY_ID = "instance_id"

        @JvmStatic
        fun getInstance(context: Context): InstanceID = InstanceID(context.applicationContext)
    }
}
