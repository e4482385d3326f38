/*
 * Walks the path a user takes: start MainActivity synced, tap the first chapter, tap its first
 * section, then build ReadSectionActivity from the intent the main screen started. The checks
 * compare both screens with what DataManager holds after the sync, so they do not depend on the
 * book's texts.
 */
package com.bratavan.apps.book.problem_solving

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratavan.apps.book.common.data.DataManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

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
        val main = Book.startSynced()

        println("Main screen: ${main.title}")
        // Read from the whole window; before the tap only the chapter rows are shown, so the list
        // equals the chapter titles.
        val chapterRows = Book.shownTexts(main.window.decorView, R.id.list_title)
        chapterRows.forEach { println("  $it") }
        save(main, "main-screen.png")

        main.findViewById<ViewGroup>(R.id.rv_chapters).getChildAt(0).findViewById<View>(R.id.ll_main).performClick()
        Book.idle()
        println("After tapping the first chapter:")
        Book.shownTexts(main.window.decorView, R.id.list_title).forEach { println("  $it") }
        main.findViewById<ViewGroup>(R.id.list_recycler_view_sections).getChildAt(0).performClick()

        // Robolectric records the started intent without launching it, so the read screen is built
        // from it here.
        val read = Robolectric.buildActivity(ReadSectionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Book.idle()
        val title = read.findViewById<TextView>(R.id.tv_title).text.toString()
        val url = shadowOf(Book.webView(read)).lastLoadedUrl
        println("Read screen: $title\n  WebView loaded: $url")
        save(read, "read-screen.png")

        val chapters = DataManager.getInstance().findAllChaptersWithSections()
        val first = chapters[0].sections!![0]
        assertEquals(main.getString(R.string.book_name), main.title)
        assertEquals(chapters.map { it.title }, chapterRows)
        assertEquals("${chapters[0].title} - ${first.title}", title)
        assertEquals(first.content_url, url)
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        // Needs the decor view laid out, since createBitmap rejects a zero width or height; NATIVE
        // mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // FileOutputStream fails if the target folder is missing; the path is relative to the
        // working directory.
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved target/$name")
    }
}
