package com.bratavan.apps.book.common.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import com.bratavan.apps.book.common.R

class GooglePlayStoreUtil {
    companion object {
        /**
         * Package name of the Google Play Store app.
         */
        const val VENDING_PACKAGE = "com.android.vending"
        /**
         * Only "intent" and "market" URLs are treated as Play Store links.
         */
        private const val SCHEME_INTENT = "intent"
        private const val SCHEME_MARKET = "market"
        private const val INTENT_LINK_QUERY_PARAM = "link"
        private const val GOOGLE_PLAY_STORE_PREFIX = "https://play.google.com/store/apps/"

        /**
         * Decides if an external URL should be loaded in Google Play Store app or in the WebView.
         *
         * @param thisContext    the context from the calling Activity
         * @param view    the WebView instance
         * @param url     the URL to be checked
         * @return True if Google Play Store app has been opened with the supplied URL. False if the WebView has loaded the URL.
         * null if the URL is not a Google Play URL and has been handed to the WebView, if any
         */
        fun visitPageOrGooglePlay(thisContext: Context, view: WebView?, url: String): Boolean? {
            val uri = Uri.parse(url)
            if (isGooglePlaySchemes(uri.scheme)) {
                try {
                    Log.d("NextGenEbooks", "Trying to open Google Play app with url = '$url'")
                    openGooglePlay(thisContext, url, false)
                } catch (e: ActivityNotFoundException) {
                    val playStoreLink = if (isSchemeIntent(uri.scheme)) uri.getQueryParameter(INTENT_LINK_QUERY_PARAM)
                    else "$GOOGLE_PLAY_STORE_PREFIX${uri.host}?${uri.query}"
                    if (isSchemeIntent(uri.scheme)) {
                        Log.d("NextGenEbooks", "Google Play Store is not installed, load in web view with url = '$url'")
                        Toast.makeText(thisContext, thisContext.getString(R.string.toast_google_play_store_not_installed), Toast.LENGTH_SHORT).show()
                    }
                    // Both !! throw if view is null or an intent URL has no "link" parameter.
                    view!!.loadUrl(playStoreLink!!)
                    // false means the Play link was loaded in the WebView instead of the app.
                    return false
                }
            } else {
                // Non-Play URLs go to the WebView when there is one; null tells the caller no Play
                // handling happened.
                view?.loadUrl(url)
                return null;
            }
            return true
        }

        /**
         * Opens a Google Play URL in the Google Play Store app, or in the browser if the app is not installed.
         * Other URLs are ignored.
         *
         * @param thisContext    the context from the calling Activity
         * @param url     the URL to be checked
         */
        fun openBrowserOrGooglePlay(thisContext: Context, url: String) {
            val uri = Uri.parse(url)
            if (isGooglePlaySchemes(uri.scheme)) {
                try {
                    Log.d("NextGenEbooks", "Trying to open Google Play app with url = '$url'")
                    openGooglePlay(thisContext, url, false)
                } catch (e: ActivityNotFoundException) {
                    // Same fallback link rules as visitPageOrGooglePlay.
                    val playStoreLink = if (isSchemeIntent(uri.scheme)) uri.getQueryParameter(INTENT_LINK_QUERY_PARAM)
                    else "$GOOGLE_PLAY_STORE_PREFIX${uri.host}?${uri.query}"
                    if (isSchemeIntent(uri.scheme)) {
                        Log.d("NextGenEbooks", "Google Play Store is not installed, load in browser with url = '$url'")
                        Toast.makeText(thisContext, thisContext.getString(R.string.toast_google_play_store_not_installed), Toast.LENGTH_SHORT).show()
                    }
                    // Throws if an intent URL lacks the "link" parameter, and may throw
                    // ActivityNotFoundException if no browser handles the link.
                    openBrowser(thisContext, playStoreLink!!, false)
                }
            }
        }

        /**
         * Creates an intent to open the link in the Google Play Store app if installed.
         * If Google Play Store app not installed it will throw a ActivityNotFoundException.
         *
         * @param thisContext The context from the calling Activity.
         * @param url  The URL to be checked.
         * @param newTask True if a new Task should be created for opening this URL, false otherwise.
         * @throws ActivityNotFoundException if Google Play Store is not installed.
         */
        @Throws(ActivityNotFoundException::class)
        private fun openGooglePlay(thisContext: Context, url: String, newTask: Boolean = false) {
            val googlePlayIntent = Intent(Intent.ACTION_VIEW)
            googlePlayIntent.data = Uri.parse(url)
            // Limiting the intent to the Play Store package makes startActivity throw
            // ActivityNotFoundException when that app is missing, which the callers rely on.
            googlePlayIntent.setPackage(VENDING_PACKAGE)
            // A new task flag is needed when starting from a non-Activity context; every call here
            // passes false.
            if (newTask) {
                googlePlayIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            thisContext.startActivity(googlePlayIntent)
        }

        /**
         * Any app that can view the URL may handle it, so this is not restricted to a browser.
         */
        private fun openBrowser(thisContext: Context, url: String, newTask: Boolean = false) {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse(url)
            if (newTask) {
                browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            thisContext.startActivity(browserIntent)
        }

        private fun isSchemeMarket(scheme: String?): Boolean { return SCHEME_MARKET == scheme; }
        private fun isSchemeIntent(scheme: String?): Boolean { return SCHEME_INTENT == scheme; }
        private fun isGooglePlaySchemes(scheme: String?) = isSchemeMarket(scheme) || isSchemeIntent(scheme)
    }
}
