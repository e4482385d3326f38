package com.bratavan.apps.book.problem_solving

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: the app comes up on the book file of -Dbook (default: stubs/book.json) as Android
 * starts it, prints what its two screens show and saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun startListsTheBookAndOpensItsFirstSection() {
        // Android grants a normal permission at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        println("Main screen: ${main.title}")
        val chapterRows = shownTexts(main.window.decorView, R.id.list_title)
        chapterRows.forEach { println("  $it") }
        save(main, "main-screen.png")

        main.findViewById<ViewGroup>(R.id.rv_chapters).getChildAt(0).findViewById<View>(R.id.ll_main).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("After tapping the first chapter:")
        shownTexts(main.window.decorView, R.id.list_title).forEach { println("  $it") }
        main.findViewById<ViewGroup>(R.id.list_recycler_view_sections).getChildAt(0).performClick()

        val read = Robolectric.buildActivity(ReadSectionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val title = read.findViewById<TextView>(R.id.tv_title).text.toString()
        val url = shadowOf(webView(read)).lastLoadedUrl
        println("Read screen: $title\n  WebView loaded: $url")
        save(read, "read-screen.png")

        assertEquals(main.getString(R.string.book_name), main.title)
        assertEquals(3, chapterRows.size)
        assertEquals("Understanding the Problem - What is unknown?", title)
        assertEquals("https://www.bookpublisher.example/apps-data/books/problem_solving/s11.html", url)
    }

    private fun shownTexts(view: View, id: Int): List<String> = when {
        !view.isShown -> emptyList()
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved target/$name")
    }

    companion object {
        fun webView(read: Activity): WebView =
            read.findViewById<ViewGroup>(R.id.swipe_container).let { swipe ->
                (0 until swipe.childCount).map { swipe.getChildAt(it) }.filterIsInstance<WebView>().single()
            }
    }
}
