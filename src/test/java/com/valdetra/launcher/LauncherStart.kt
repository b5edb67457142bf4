/*
 * Runs the launcher once as a start-up check. It builds MainActivity through its lifecycle and
 * lets the main looper run for a second. It then prints every visible non-empty text in the view
 * tree and saves the whole window as a PNG. Native graphics mode makes drawing produce real
 * pixels, so the picture shows the actual screen. It has no assertions.
 */
package com.valdetra.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the launcher as a user would (README): creates LauncherApplication, starts MainActivity,
 * prints the texts the home screen shows and writes its screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        printTexts(root)
        // Takes the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png (${root.width}x${root.height})")
    }

    private fun printTexts(view: View) {
        // Hidden views and their whole subtrees are skipped; texts print depth-first in child
        // order.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
