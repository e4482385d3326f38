package com.bratavan.apps.book.common.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * Shows the page's loading progress in the given bar and hides the bar once the load completes.
 */
open class ProgressBarWebChromeClient(private val progressBar: ProgressBar) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressBar.progress = newProgress
        // At 100 the bar hides. Any later progress below 100, as on a reload, shows it again.
        progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        super.onProgressChanged(view, newProgress)
    }
}
