/*
 * Checks the read screen on the sample book synced before each test: which section opens, paging,
 * text size, link handling, reload, progress, full-screen video and the banner. open builds
 * ReadSectionActivity from the intent the main screen sends. The page shown is read from
 * Book.webView through its shadow's last loaded URL. The text size rate outlives an activity, so a
 * rate set in one step carries into the next screen opened.
 */
package com.bratavan.apps.book.problem_solving

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebChromeClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bratavan.apps.book.common.AbstractReadSectionActivity
import com.bratavan.apps.book.common.util.GooglePlayStoreUtil
import com.bratavan.apps.book.common.getWebTextSizeRate
import com.bratavan.apps.book.common.setWebTextSizeRate
import com.bratavan.apps.book.common.webview.VideoWebChromeClient
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReadSectionActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun syncBook() {
        Book.startSynced()
    }

    private fun open(chapterID: String, sectionID: String): ReadSectionActivity =
        Robolectric.buildActivity(
            ReadSectionActivity::class.java,
            AbstractReadSectionActivity.newIntent(app, chapterID, sectionID, ReadSectionActivity::class.java)
        ).setup().get()

    private fun ReadSectionActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ReadSectionActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Each section page is expected at this address, with the section id as the file name.
     */
    private fun url(id: String) = "https://www.bookpublisher.example/apps-data/books/problem_solving/$id.html"

    @Test
    fun unknownIdsOpenTheFirstChapterOrSection() {
        assertEquals("Understanding the Problem - What is unknown?", open("nope", "nope").text(R.id.tv_title))
        // An unknown chapter falls back to the first chapter and section; a known chapter with an
        // unknown section opens that chapter's first section.
        assertEquals("Devising a Plan - A related problem", open("c2", "nope").text(R.id.tv_title))
    }

    @Test
    fun nextAndBackWalkAcrossChapterEndsAndHideAtTheBookEnds() {
        val read = open("c1", "s11")
        assertFalse(read.shown(R.id.btn_back))

        read.findViewById<View>(R.id.btn_next).performClick()
        // Two steps go from s11 to s12, then past the end of c1 to s21.
        read.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("Devising a Plan - A related problem", read.text(R.id.tv_title))
        assertEquals(url("s21"), shadowOf(Book.webView(read)).lastLoadedUrl)

        read.findViewById<View>(R.id.btn_back).performClick()
        // Back from s21 crosses into c1 again, to s12.
        assertEquals("Understanding the Problem - Draw a figure", read.text(R.id.tv_title))
        assertTrue(read.shown(R.id.btn_back))

        val last = open("c3", "s32")
        // s32 of c3 is the book's last section, so Next is hidden.
        assertFalse(last.shown(R.id.btn_next))
        last.findViewById<View>(R.id.iv_back_section).performClick()
        assertTrue(last.isFinishing)
    }

    @Test
    fun plusAndMinusStepTheTextSizeAndTheRateIsKept() {
        val read = open("c1", "s11")
        read.findViewById<View>(R.id.iv_plus).performClick()
        assertEquals("110%", read.text(R.id.tv_zoom_percent))
        // One step adds a tenth to the rate: 1.0 becomes 1.1, and a font size of 22 means a base
        // of 20 at 100%.
        assertEquals(22, Book.webView(read).settings.defaultFontSize)

        read.findViewById<View>(R.id.iv_minus).performClick()
        read.findViewById<View>(R.id.iv_minus).performClick()
        // Two steps down from 110% give 90%, and 20 times 0.9 gives a font size of 18.
        assertEquals("90%", read.text(R.id.tv_zoom_percent))
        assertEquals(18, Book.webView(read).settings.defaultFontSize)

        val next = open("c1", "s11")
        // The rate was saved, so a new read screen opens at 90%.
        assertEquals("90%", next.text(R.id.tv_zoom_percent))
        assertEquals(18, Book.webView(next).settings.defaultFontSize)
    }

    @Test
    fun stepPastABoundLeavesTheRate() {
        setWebTextSizeRate(app, 0.4f)
        open("c1", "s11").findViewById<View>(R.id.iv_minus).performClick()
        // From 0.4, a step down passes the lower bound, so it is refused and the stored rate
        // stays.
        assertEquals(0.4f, getWebTextSizeRate(app))

        setWebTextSizeRate(app, 3f)
        val read = open("c1", "s11")
        read.findViewById<View>(R.id.iv_plus).performClick()
        assertEquals(3f, getWebTextSizeRate(app))
        // Likewise, from 3.0 a step up is refused and the label keeps 300%.
        assertEquals("300%", read.text(R.id.tv_zoom_percent))
    }

    @Test
    fun linksGoToThePlayStoreOrStayInThePageAndBackToSectionReturns() {
        val read = open("c1", "s11")
        val webView = Book.webView(read)
        val client = shadowOf(webView).webViewClient

        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.app"))
        // A market: link is taken over by the app and sent to the Play Store.
        assertEquals(GooglePlayStoreUtil.VENDING_PACKAGE, shadowOf(read).nextStartedActivity.`package`)

        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/page"))
        // An ordinary link returns false and still ends up loaded in the same WebView.
        assertEquals("https://example.org/page", shadowOf(webView).lastLoadedUrl)
        // The page history the WebView keeps as it follows the link.
        shadowOf(webView).pushEntryToHistory(AbstractReadSectionActivity.BLANK_PAGE)
        shadowOf(webView).pushEntryToHistory(url("s11"))
        shadowOf(webView).pushEntryToHistory("https://example.org/page")
        client.onPageFinished(webView, "https://example.org/page")
        // Finishing a page other than the section shows the way back to it.
        assertTrue(read.shown(R.id.btn_back_to_section))

        read.findViewById<View>(R.id.btn_back_to_section).performClick()
        assertFalse(read.shown(R.id.btn_back_to_section))
        // Going back returns to the section page and hides the button again.
        assertEquals(url("s11"), webView.originalUrl)
    }

    @Test
    fun pullingDownReloadsTheSection() {
        val read = open("c1", "s12")
        val swipe = read.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // SwipeRefreshLayout has no getter for its refresh listener, so the private mListener
        // field is read by reflection; renaming that field in the library breaks this test.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener

        listener.onRefresh()

        assertEquals(url("s12"), shadowOf(Book.webView(read)).lastLoadedUrl)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun progressBarFollowsThePageLoad() {
        val read = open("c1", "s11")
        val webView = Book.webView(read)
        val bar = read.findViewById<ProgressBar>(R.id.progress_bar)

        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        assertEquals(40, bar.progress)
        assertEquals(View.VISIBLE, bar.visibility)

        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun fullScreenVideoShowsOverTheWindowAndRestoresTheOrientation() {
        val read = open("c1", "s11")
        val client = VideoWebChromeClient(read, read.findViewById(R.id.progress_bar))
        val video = View(read)
        var hidden = false
        read.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // WebChromeClient gives null by default, so this checks that the client supplies its own
        // poster.
        assertNotNull(client.defaultVideoPoster)

        client.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        // The video view is added straight to the window's decor view, above the whole screen.
        assertEquals(read.window.decorView, video.parent)
        // Turns the screen while the video is full screen, so hiding must bring back the
        // orientation from before the video showed.
        read.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        client.onHideCustomView()
        assertEquals(null, video.parent)
        // Hiding removes the view and calls the callback given to onShowCustomView.
        assertTrue(hidden)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, read.requestedOrientation)
    }

    @Test
    fun oneBannerIsInTheAdLayout() {
        val read = open("c1", "s11")
        read.findViewById<View>(R.id.btn_next).performClick()

        val layout = read.findViewById<RelativeLayout>(R.id.ad_view_layout)
        // Moving to the next section does not add a second banner.
        assertEquals(1, layout.childCount)
        val banner = layout.getChildAt(0) as AdView
        assertEquals(read.getString(R.string.ad_banner_id), banner.adUnitId)
    }
}
