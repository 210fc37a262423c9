package com.drasara.kds_android

import android.view.MotionEvent
import android.view.View

class OnDraggableTouchListener(
    private val parent: View,
    private val button: View,
    val onClickAction: () -> Unit
) : View.OnTouchListener {
    private var dY: Float = 0F
    private var lastAction : Int = MotionEvent.ACTION_DOWN
    private var startViewY : Float = 0F

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // dY keeps the view's offset from the finger; view.y 100 at rawY 300 gives -200,
                // so rawY 350 moves it to 150.
                this.dY = view.y - event.rawY
                this.lastAction = MotionEvent.ACTION_DOWN
                this.startViewY = view.y
            }

            MotionEvent.ACTION_MOVE -> {
                var newY: Float = event.rawY + this.dY

                // 顯示範圍之內
                val top = parent.y
                // Lower limit, so the button stays within the parent; view.y is in the parent's
                // own coordinates, so the parent's offset plays no part.
                val newBottom = (parent.height - button.height).toFloat()
                if (newY <= top) {
                    newY = top
                } else if (newY >= newBottom) {
                    newY = newBottom
                }

                // 移動(Y)
                view.y = newY

                // 狀態: a small movement still counts as a click
                this.lastAction = if (((startViewY - newY) < 10) && ((startViewY - newY) > -10)){
                    MotionEvent.ACTION_DOWN
                } else {
                    MotionEvent.ACTION_MOVE
                }
            }

            MotionEvent.ACTION_UP  -> {
                // Counts as a click only if the last move ended within 10 px of the start
                // position.
                if (this.lastAction == MotionEvent.ACTION_DOWN) {
                    onClickAction.invoke()
                }
            }

            else -> return false
        }


        return false
    }
}
