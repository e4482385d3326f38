/*
 * Routes link loads in a WebView through GooglePlayStoreUtil.visitPageOrGooglePlay, which can
 * decide a load itself, and clears the navigation history once a blank page or a page under the
 * book link prefix finishes loading. One optional callback, set through setOnPageFinishedListener,
 * runs after every finished load, after any history clearing.
 */
package com.bratavan.apps.book.common.webview

import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bratavan.apps.book.common.AbstractReadSectionActivity
import com.bratavan.apps.book.common.util.GooglePlayStoreUtil

class CustomWebViewClient(private val thisContext: Context) : WebViewClient() {
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private var onPageFinishedListener: (() -> Unit)? = null

    fun setOnPageFinishedListener(listener: () -> Unit) {
        this.onPageFinishedListener = listener
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Book pages and blank pages start a fresh history
        if (url == AbstractReadSectionActivity.BLANK_PAGE || url!!.startsWith(SIMPLATEX_BOOK_LINK_PREFIX)) {
            view?.clearHistory()
        }
        this.onPageFinishedListener?.invoke()
        super.onPageFinished(view, url)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        val result = GooglePlayStoreUtil.visitPageOrGooglePlay(thisContext, view, url)
        // A non-null answer from the helper is the decision; null falls through to the default
        // WebViewClient behaviour.
        if (result != null) return result

        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?,
                                          request: WebResourceRequest?): Boolean {
        // Same routing as the string overload, using the request's URL; if nothing is decided, the
        // superclass handles it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val url = request?.url.toString()
            val result = GooglePlayStoreUtil.visitPageOrGooglePlay(thisContext, view, url)
            if (result != null) return result
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    companion object {
        const val SIMPLATEX_BOOK_LINK_PREFIX = "https://www.bookpublisher.example/apps-data/books/"
    }
}
