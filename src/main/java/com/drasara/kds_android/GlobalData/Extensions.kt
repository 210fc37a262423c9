/*
 * Adds click and check listeners to views that ignore repeated taps for a short time. The two
 * click helpers share one global switch, GlobalDataManager.instance.onButton. A tap runs only
 * while the switch is true; it then sets the switch false and blocks clicks on that view, and a
 * Handler restores both after 500 or 100 ms. The check helper uses no global switch and only
 * disables its own button for 500 ms.
 */
package com.drasara.kds_android.GlobalData

import android.os.Handler
import android.view.View
import android.widget.CompoundButton

private const val CLICKABLE_DELAY_TIME = 500L
private const val CLICKABLE_DELAY_TIME_SHORT = 100L

fun <T : View> T.setSafeClickListener(listener: (view: T) -> Unit) {
    setOnClickListener { v ->
        if (v != null) {
            if (GlobalDataManager.instance.onButton == true) {
                GlobalDataManager.instance.onButton = false
                v.isClickable = false
                Handler().postDelayed(
                    {
                        v.isClickable = true
                        GlobalDataManager.instance.onButton = true
                    }, CLICKABLE_DELAY_TIME
                )
                // The listener runs after the reset is posted, so the reset still fires even if
                // the listener throws.
                listener.invoke(v as T)
            }
        }
    }
}

fun <T : View> T.setSafeShortClickListener(listener: (view: T) -> Unit) {
    setOnClickListener { v ->
        if (v != null) {
            if (GlobalDataManager.instance.onButton == true) {
                GlobalDataManager.instance.onButton = false
                v.isClickable = false
                Handler().postDelayed(
                    {
                        v.isClickable = true
                        GlobalDataManager.instance.onButton = true
                    }, CLICKABLE_DELAY_TIME_SHORT
                )
                listener.invoke(v as T)
            }
        }
    }
}

fun <T : CompoundButton> T.setSafeCheckListener(listener: (v: T, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { v, _ ->
        if (v != null) {
            v.isEnabled = false
            Handler().postDelayed(
                {
                    v.isEnabled = true
                }, CLICKABLE_DELAY_TIME
            )
            // The checked state is read from the receiver, not from the callback argument
            listener.invoke(v as T, this.isChecked)
        }
    }
}
