/*
 * Shows web video full screen over the activity's window, on top of the progress-bar chrome
 * client. onShowCustomView adds the player view to the window's decor view, saves the activity's
 * requested orientation and the WebView's callback, then hides the system bars. onHideCustomView
 * undoes this: it removes the view, shows the bars, restores the orientation and then notifies the
 * callback. A non-null mCustomView marks that a full-screen view is active.
 */
package com.bratavan.apps.book.common.webview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bratavan.apps.book.common.BaseActivity
import com.bratavan.apps.book.common.R

class VideoWebChromeClient(private val thisActivity: BaseActivity,
                           progressBar: ProgressBar) : ProgressBarWebChromeClient(progressBar) {
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Requested orientation saved on show and put back on hide.
     */
    private var mOriginalOrientation = 0

    /**
     * Poster shown before a video starts, decoded from the bundled drawable on every call.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return BitmapFactory.decodeResource(
            thisActivity.applicationContext.resources,
            R.drawable.default_video_poster
        )
    }

    override fun onHideCustomView() {
        (thisActivity.window.decorView as FrameLayout).removeView(mCustomView)
        mCustomView = null
        showSystemUI()
        thisActivity.requestedOrientation = mOriginalOrientation
        // The callback is told last and then cleared, so a later hide finds nothing to notify.
        mCustomViewCallback?.onCustomViewHidden()
        mCustomViewCallback = null
    }

    override fun onShowCustomView(view: View,
                                  callback: WebChromeClient.CustomViewCallback) {
        // A second show request while one is active closes the current view instead of stacking a
        // new one, and the new request is told at once that its view is hidden.
        if (mCustomView != null) {
            onHideCustomView()
            callback.onCustomViewHidden()
            return
        }
        mCustomView = view
        // Saved before the view is added, so hiding restores the orientation that was in effect
        // before full screen.
        mOriginalOrientation = thisActivity.requestedOrientation
        mCustomViewCallback = callback
        (thisActivity.window.decorView as FrameLayout).addView(mCustomView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        hideSystemUI()
    }

    private fun hideSystemUI() {
        val decorView: View = thisActivity.window.decorView
        // Lets content draw behind the bars before they are hidden, so the video fills the whole
        // screen.
        WindowCompat.setDecorFitsSystemWindows(thisActivity.window, false)
        val controller = WindowInsetsControllerCompat(thisActivity.window, decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // A swipe from the edge shows the bars only for a short time.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun showSystemUI() {
        val decorView: View = thisActivity.window.decorView
        // Gives the layout room for the bars again before they are shown.
        WindowCompat.setDecorFitsSystemWindows(thisActivity.window, true)
        WindowInsetsControllerCompat(thisActivity.window, decorView).show(WindowInsetsCompat.Type.systemBars())
    }
}
