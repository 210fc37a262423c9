package com.drasara.kds_android

import android.Manifest
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.drasara.kds_android.Activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StartActivityTest {

    @Test
    fun launchShowsTodayAndVersion() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()

        val c = Calendar.getInstance()
        val today = "${c.get(Calendar.YEAR)}/${c.get(Calendar.MONTH) + 1}/${c.get(Calendar.DATE)}"
        assertEquals(today, activity.findViewById<TextView>(R.id.kdsnowtime).text.toString())
        assertEquals("ver: 1.6.0", activity.findViewById<TextView>(R.id.appversion).text.toString())
    }
}
