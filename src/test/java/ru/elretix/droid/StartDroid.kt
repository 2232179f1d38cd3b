/*
 * Starts the app once against the local server and lets it settle for a fixed time. It then prints
 * the texts of the visible TextViews in depth-first order and renders the decor view into a PNG.
 * It uses the plain Robolectric runner with native graphics, so drawing produces real pixels.
 */
package ru.elretix.droid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): the stand-in backend first, then [ElretixApplication] and the
 * launcher [AppActivity] as Android starts them. Prints the texts of the visible views and writes
 * target/start-droid.png. Not part of the test run (surefire leaves out Start*).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartDroid {

    /**
     * Points the app at the local server before the activity is built, and stops Koin afterwards.
     */
    @get:Rule
    val backend = BackendRule()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // 30 steps of 100 ms real sleep plus 100 ms looper time, about 3 s; the sleeps let
        // background network calls finish between looper advances.
        repeat(SETTLE_STEPS) {
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        }
        val root = activity.window.decorView
        println("Screen of ${activity.javaClass.simpleName}:")
        visibleTexts(root).forEach { println("  $it") }
        // Clamped to 1 because createBitmap throws on a zero width or height, as with a root that
        // was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/ if needed.
        File("target/start-droid.png").apply { parentFile?.mkdirs() }.outputStream().use {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Wrote target/start-droid.png")
    }

    /**
     * A hidden view prunes its whole subtree; blank texts are dropped, and children are visited in
     * index order.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        const val SETTLE_STEPS = 30
        const val STEP_MS = 100L
    }
}
