/*
 * Provides a base for the app's activities that wires up Firebase Analytics, a banner ad and a
 * receiver for Firebase data messages. onCreate fetches the analytics instance that logEvent later
 * uses, so logging before onCreate would read an uninitialized lateinit and throw. onResume
 * rebuilds the banner, registers a fresh receiver and, if the launching intent carries a data
 * message, opens an alert dialog for it; onPause unregisters that receiver. Subclasses supply the
 * ad unit ID and whether ads show, and assign the binding that setupAds attaches the banner to.
 */
package com.bratavan.apps.book.common

import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.bratavan.apps.book.common.databinding.ActivityMainBinding
import com.bratavan.apps.book.common.databinding.ActivityReadSectionBinding
import com.bratavan.apps.book.common.messaging.FcmBroadcastReceiver
import com.bratavan.apps.book.common.messaging.FirebaseDataMessage
import com.bratavan.apps.book.common.util.AdsAppAlertDialogUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

abstract class BaseActivity : AppCompatActivity() {
    private var adView: AdView? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Returns the same drawable resource for every subclass.
     */
    protected fun companyLogo(): Int {
        return R.drawable.ic_book
    }

    /**
     * A subclass must assign the binding it uses before onResume, because setupAds reads it there
     * and reading an unassigned lateinit throws.
     */
    protected lateinit var activityMainBinding: ActivityMainBinding
    protected lateinit var activityReadSectionBinding: ActivityReadSectionBinding

    private var broadcastReceiver: FcmBroadcastReceiver? = null

    /**
     * Always resolves to the subclass's production ID; there is no other branch.
     */
    private fun adBannerID(): String {
        return adBannerProdID()
    }

    abstract fun adBannerProdID(): String
    abstract fun isShowAds(): Boolean

    /**
     * Defaults to false; a subclass that returns true has its ad requests tagged as child-directed
     * before the banner is built.
     */
    protected open fun isForChildren(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = Firebase.analytics
    }

    override fun onResume() {
        super.onResume()

        setupAds()

        // A new receiver is made on each resume and released by the unregister in onPause, so each
        // resume and pause pair registers and releases one receiver.
        broadcastReceiver = FcmBroadcastReceiver()
        broadcastReceiver?.let {
            FcmBroadcastReceiver.register(this, it)
        }

        // When fromIntent returns null, no dialog is opened and resume continues normally.
        val msg = FirebaseDataMessage.fromIntent(intent)
        if (msg != null) {
            Log.d("NextGenEbooks", "BaseActivity resumes with appName = '${msg.appName}' and appLink = '${msg.appLink}'")
            AdsAppAlertDialogUtil.openAlertDialog(this, msg)
        }
    }

    override fun onPause() {
        super.onPause()

        broadcastReceiver?.let {
            FcmBroadcastReceiver.unregister(this, it)
        }
    }

    /**
     * Logs the event without an items bundle.
     */
    protected fun logEvent(event: String, contentType: String, itemId: String) {
        logEvent(event, contentType, itemId, null)
    }

    protected fun logEvent(
        event: String,
        contentType: String,
        itemId: String,
        items: Bundle?
    ) {
        // The bundle always carries content_type and item_id, and carries items only when a bundle
        // is given; it is sent through the analytics instance set in onCreate.
        val builder = ParametersBuilder()
        builder.param("content_type", contentType)
        builder.param("item_id", itemId)
        if (items != null) {
            builder.param("items", items)
        }

        firebaseAnalytics.logEvent(event, builder.bundle)
    }

    /**
     * Builds a fresh AdView in place of the last one on every call; it is attached only when the
     * activity is an AbstractMainActivity or an AbstractReadSectionActivity, and the matching
     * binding must already be set.
     */
    protected fun setupAds() {
        // When ads are off, the early return also skips the teardown below, so a banner attached
        // by an earlier call stays as it is.
        if (!isShowAds()) return

        if (isForChildren()) {
            enableAdsForChildren()
        }

        // The previous banner is taken down first, so only one stays on screen and loads.
        adView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        adView = AdView(this)
        adView!!.setAdSize(AdSize.BANNER)
        adView!!.adUnitId = adBannerID()

        // RelativeLayout parameters that give the banner the container's full width, its own
        // height and a centered position.
        val adParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        // Only these two activity types have a container here; for any other subclass the banner
        // is created and loaded without being attached.
        if (this is AbstractMainActivity) {
            activityMainBinding.adViewLayout.addView(adView, adParams)
        } else if (this is AbstractReadSectionActivity) {
            activityReadSectionBinding.adViewLayout.addView(adView, adParams)
        }

        adView!!.loadAd(AdRequest.Builder().build())
    }

    private fun enableAdsForChildren() {
        // The child-directed tag is set globally through MobileAds before the SDK is initialized,
        // so it applies to the ad requests that follow.
        val requestConfiguration = RequestConfiguration.Builder()
            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this) { }
    }

}
