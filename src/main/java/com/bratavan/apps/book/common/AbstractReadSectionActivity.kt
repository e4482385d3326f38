/*
 * Shows one book section at a time in a WebView inside a swipe-to-refresh container, starting from
 * the chapter and section IDs passed as intent extras and matched against the list from
 * DataManager. chapterPosition and sectionPosition form a shared cursor. The back and next buttons
 * move it across chapter boundaries, and loadSection reads it to load that section's URL, set the
 * title and hide the button at either end. The stored text-size rate is changed in 0.1 steps and
 * turned into the WebView's default font size. The page, cache and history are cleared before
 * every refresh and every section move.
 */
package com.bratavan.apps.book.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.bratavan.apps.book.common.data.DataManager
import com.bratavan.apps.book.common.databinding.ActivityReadSectionBinding
import com.bratavan.apps.book.common.model.Chapter
import com.bratavan.apps.book.common.model.Sections
import com.bratavan.apps.book.common.webview.CustomWebViewClient
import com.bratavan.apps.book.common.webview.ProgressBarWebChromeClient
import com.bratavan.apps.book.common.webview.VideoWebChromeClient
import kotlin.math.roundToInt

abstract class AbstractReadSectionActivity : BaseActivity() {
    companion object {
        const val BLANK_PAGE = "about:blank"

        /**
         * Font size at rate 1.0; the WebView's default font size is this value times the stored
         * rate.
         */
        const val DEFAULT_TEXT_SIZE = 20

        private const val MIN_ZOOM_RATE = 0.4f

        private const val MAX_ZOOM_RATE = 3f

        const val CHAPTER_ID = "CHAPTER_ID"

        const val CHAPTER_SECTION_ID = "CHAPTER_SECTION_ID"

        /**
         * onCreate reads the two extras back under these same keys to pick the starting chapter
         * and section.
         */
        fun newIntent(
            context: Context,
            chapterID: String,
            sectionID: String,
            clazz: Class<out AbstractReadSectionActivity>
        ): Intent {
            return Intent(context, clazz).apply {
                putExtra(CHAPTER_ID, chapterID)
                putExtra(CHAPTER_SECTION_ID, sectionID)
            }
        }
    }

    /**
     * Index into chapters; with sectionPosition it marks the section on screen, and the navigation
     * methods clamp it to 0 through chapters.size - 1.
     */
    @Volatile
    private var chapterPosition: Int = 0

    @Volatile
    private var sectionPosition: Int = 0

    private lateinit var webViewReading: WebView
    private var chapters = mutableListOf<Chapter>()

    /**
     * URL of the last section whose content_url was non-empty. Refresh reloads it and
     * backToCurrentSection searches the history for it.
     */
    private var currentUrl: String = BLANK_PAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityReadSectionBinding =
            ActivityReadSectionBinding.inflate(layoutInflater)
        setContentView(activityReadSectionBinding.root)

        webViewReading = WebView(applicationContext)
        activityReadSectionBinding.swipeContainer.apply {
            addView(webViewReading)

            // Refresh blanks the page and drops history, reloads the section URL, and stops the
            // spinner at once without waiting for the load to finish.
            setOnRefreshListener {
                clearWebView()
                webViewReading.apply {
                    invalidate()
                    refreshDrawableState()
                    loadUrl(currentUrl)
                }
                activityReadSectionBinding.swipeContainer.isRefreshing = false
            }
        }

        activityReadSectionBinding.ivBookIcon.setImageResource(companyLogo())

        val chapterID = intent.getStringExtra(CHAPTER_ID)
        val chapterSectionID = intent.getStringExtra(CHAPTER_SECTION_ID)

        chapters = DataManager.getInstance().findAllChaptersWithSections().toMutableList()

        // indexOfFirst gives -1 when the extra is missing or matches no chapter; that case is
        // logged and the first chapter is used.
        chapterPosition = chapters.indexOfFirst {
            it.id == chapterID
        }

        if (chapterPosition < 0) {
            val eventParams = Bundle().apply {
                putInt("chapterPosition", chapterPosition)
                putInt("chaptersSize", chapters.size)
            }
            this@AbstractReadSectionActivity.logEvent(
                "select_content",
                "ErrorEvent",
                "LoadSection",
                eventParams
            )
            chapterPosition = 0
        }

        // A chapter whose sections are null yields 0. An unmatched section ID yields -1, which is
        // logged together with the section count and then reset to 0.
        sectionPosition = chapters[chapterPosition].sections?.indexOfFirst {
            it.id == chapterSectionID
        } ?: 0

        if (sectionPosition < 0) {
            val eventParams = Bundle().apply {
                putInt("chapterPosition", chapterPosition)
                putInt("sectionPosition", sectionPosition)
                putInt("sectionSize", chapters[chapterPosition].sections?.size ?: -1)
            }
            this@AbstractReadSectionActivity.logEvent(
                "select_content",
                "ErrorEvent",
                "LoadSection",
                eventParams
            )
            sectionPosition = 0
        }

        webViewReading.setBackgroundColor(Color.TRANSPARENT)
        // Subclasses that enable JavaScript get the video-capable chrome client; the others get a
        // client that only drives the progress bar.
        webViewReading.webChromeClient = if (javaScriptEnabled()) {
            VideoWebChromeClient(this, activityReadSectionBinding.progressBar)
        } else {
            ProgressBarWebChromeClient(activityReadSectionBinding.progressBar)
        }
        val customWebViewClient = CustomWebViewClient(this)
        // After each page finishes, the back-to-section button is shown and enabled only while the
        // WebView can go back.
        customWebViewClient.setOnPageFinishedListener {
            activityReadSectionBinding.btnBackToSection.apply {
                val backable = webViewReading.canGoBack()
                visibility = if (backable) View.VISIBLE else View.GONE
                isEnabled = backable
            }
        }
        webViewReading.webViewClient = customWebViewClient

        // Settings are applied before the first loadSection, so encoding, JavaScript and cache
        // mode already hold for that load.
        initialiseWebSettings()

        loadSection()

        changeWebSettingsForTextSize()

        activityReadSectionBinding.btnBack.setOnClickListener {
            backSectionPressed()
        }

        activityReadSectionBinding.btnNext.setOnClickListener {
            nextSectionPressed()
        }

        // The header icon goes through onBackPressed, so it is logged the same way as the system
        // back key.
        activityReadSectionBinding.ivBackSection.setOnClickListener {
            onBackPressed()
        }

        activityReadSectionBinding.btnBackToSection.setOnClickListener {
            backToCurrentSection()
        }

        activityReadSectionBinding.ivMinus.setOnClickListener {
            zoomChange(false)
        }

        activityReadSectionBinding.ivPlus.setOnClickListener {
            zoomChange(true)
        }
    }

    override fun onDestroy() {
        webViewReading.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        logEvent("select_content", "ButtonClick", "BackButton")
        super.onBackPressed()
    }

    private fun backToCurrentSection() {
        logEvent("select_content", "ButtonClick", "BackToCurrentSection")
        activityReadSectionBinding.btnBackToSection.apply {
            visibility = View.GONE
            isEnabled = false
        }
        // Steps back in one move to the newest history entry of the page opened for the section.
        val history = webViewReading.copyBackForwardList()
        // Scans from the current entry toward the oldest for the newest entry whose URL equals
        // currentUrl. For example, with currentIndex 3 and the section page at index 1, the offset
        // is 1 - 3 = -2. If nothing matches, index 0 is used.
        val sectionIndex = (history.currentIndex downTo 0)
            .firstOrNull { history.getItemAtIndex(it).url == currentUrl } ?: 0
        webViewReading.goBackOrForward(sectionIndex - history.currentIndex)
    }

    @Synchronized
    private fun backSectionPressed() {
        if (isFirstSection()) {
            return
        }
        logEvent("select_content", "ButtonClick", "BackSection")
        clearWebView()
        if (sectionPosition == 0) {
            chapterPosition -= 1
            sectionPosition = (chapters[chapterPosition].sections?.size ?: 0) - 1
        } else {
            sectionPosition -= 1
        }
        if (chapterPosition < 0) {
            chapterPosition = 0
        }
        loadSection()
    }

    @Synchronized
    private fun nextSectionPressed() {
        if (isLastSection()) {
            return
        }
        logEvent("select_content", "ButtonClick", "NextSection")
        clearWebView()
        if (sectionPosition == (chapters[chapterPosition].sections?.size ?: 0) - 1) {
            chapterPosition += 1
            sectionPosition = 0
        } else {
            sectionPosition += 1
        }
        if (chapterPosition >= chapters.size) {
            chapterPosition = chapters.size - 1
        }
        loadSection()
    }

    private fun isFirstSection(): Boolean {
        return chapterPosition == 0 && sectionPosition == 0
    }

    /**
     * True only at the last chapter's last section; this hides the next button and blocks
     * nextSectionPressed.
     */
    private fun isLastSection(): Boolean {
        return chapterPosition == chapters.size - 1 && sectionPosition == (chapters[chapterPosition].sections?.size
            ?: 0) - 1
    }

    /**
     * Steps the stored rate by 0.1 and rounds it to three decimals, so repeated steps do not build
     * up float error. Rates outside 0.4 to 3.0 are refused, logged as exceeding the limit, and
     * left unsaved.
     */
    private fun zoomChange(increase: Boolean) {
        val currentWebTextSizeRate = getWebTextSizeRate(applicationContext)
        // Rounded to three decimal places
        val newRate =
            (((if (increase) currentWebTextSizeRate + 0.1f else currentWebTextSizeRate - 0.1f)
                .toDouble() * 1000.0).roundToInt() / 1000.0).toFloat()
        if (newRate < MIN_ZOOM_RATE || newRate > MAX_ZOOM_RATE) {
            logEvent(
                "select_content",
                "ButtonClick",
                if (increase) "ZoomInExceed" else "ZoomOutExceed"
            )
            return
        }

        logEvent(
            "select_content",
            "ButtonClick",
            if (increase) "ZoomIn" else "ZoomOut"
        )

        // Reaching a limit dims that button to half opacity and restores the other one. For
        // example, stepping from 0.5 down to 0.4 dims minus, and the next step to 0.3 is refused,
        // so minus stays dimmed.
        if (newRate <= MIN_ZOOM_RATE) {
            activityReadSectionBinding.ivMinus.alpha = 0.5f
        } else {
            activityReadSectionBinding.ivMinus.alpha = 1f
        }
        if (newRate >= MAX_ZOOM_RATE) {
            activityReadSectionBinding.ivPlus.alpha = 0.5f
        } else {
            activityReadSectionBinding.ivPlus.alpha = 1f
        }

        setWebTextSizeRate(applicationContext, newRate)
        changeWebSettingsForTextSize()
    }

    /**
     * Shows the rate as a percentage and scales the base size. A rate of 1.2 shows 120% and sets
     * defaultFontSize to round(20 × 1.2) = 24.
     */
    private fun changeWebSettingsForTextSize() {
        val webTextSizeRate = getWebTextSizeRate(applicationContext)
        val webSettings = webViewReading.settings
        activityReadSectionBinding.tvZoomPercent.text =
            "${(webTextSizeRate * 100).roundToInt()}%"
        webSettings.defaultFontSize = (DEFAULT_TEXT_SIZE * webTextSizeRate).roundToInt()
    }

    /**
     * Subclasses override this to turn on JavaScript and DOM storage and to get the video chrome
     * client.
     */
    protected open fun javaScriptEnabled(): Boolean {
        return false
    }

    /**
     * Loads the section at the cursor. An empty or null content_url leaves currentUrl unchanged
     * and loads nothing, but the title and buttons still update. Back is hidden on the very first
     * section and next on the very last.
     */
    private fun loadSection() {
        setupAds()
        val currentSection: Sections? = chapters[chapterPosition].sections?.get(sectionPosition)
        if (!TextUtils.isEmpty(currentSection?.content_url)) {
            currentUrl = currentSection?.content_url ?: ""
            webViewReading.loadUrl(
                currentUrl,
                mapOf("Content-Type" to "text/html; charset=utf-8", "Accept-Charset" to "utf-8")
            )
        }
        activityReadSectionBinding.tvTitle.text =
            "${chapters[chapterPosition].title} - ${currentSection?.title}"
        activityReadSectionBinding.tvTitle.isSelected = true
        activityReadSectionBinding.btnBack.visibility = if (isFirstSection()) View.GONE else View.VISIBLE
        activityReadSectionBinding.btnNext.visibility = if (isLastSection()) View.GONE else View.VISIBLE
    }

    /**
     * Blanks the page and drops cached files and back/forward history, so the next section starts
     * without the previous section's entries.
     */
    private fun clearWebView() {
        webViewReading.loadUrl(BLANK_PAGE)
        webViewReading.clearCache(true)
        webViewReading.clearHistory()
    }

    /**
     * LOAD_NO_CACHE makes each load skip the cache and fetch from the network. On Lollipop and
     * later, HTTP content is also allowed inside HTTPS pages; both branches use a hardware layer.
     */
    private fun initialiseWebSettings() {
        webViewReading.settings.also {
            it.defaultTextEncodingName = "utf-8"
            it.javaScriptEnabled = javaScriptEnabled()
            it.domStorageEnabled = javaScriptEnabled()
            it.cacheMode = WebSettings.LOAD_NO_CACHE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                webViewReading.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                webViewReading.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        }
    }
}
