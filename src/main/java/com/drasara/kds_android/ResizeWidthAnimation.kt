/*
 * Holds two width animations for one view: changeWidth runs from widthFrom to widthTo and
 * resetWidth runs back again, each given a start width and a signed difference for the nested
 * Animation.
 */
package com.drasara.kds_android

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ResizeWidthAnimation(private val view: View, private val widthFrom: Int, private val widthTo: Int) {
    val changeWidth = ResizeWidthAnimation(view, widthFrom, widthTo - widthFrom)
    val resetWidth = ResizeWidthAnimation(view, widthTo, widthFrom - widthTo)
    class ResizeWidthAnimation(
        private val view: View,
        private val baseWidth: Int,
        private val diff: Int
    ) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            // With base 100 and diff 200, time 0.5 gives a width of 200.
            view.layoutParams.width = (baseWidth + diff * interpolatedTime).toInt()
            view.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }

        init {
            duration = 50
        }
    }
}
