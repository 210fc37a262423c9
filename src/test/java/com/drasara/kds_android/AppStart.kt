package com.drasara.kds_android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as a device does (README: `mvn -q test -Dtest=AppStart`): the launcher activity
 * under Robolectric with the KDT terminal stand-in on 127.0.0.1:8182, runs the main looper for a
 * while, prints the texts on screen and writes target/app-start.png. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        val activity = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val root = activity.window.decorView
        texts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/app-start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }
}
