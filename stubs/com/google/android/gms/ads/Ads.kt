// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here:
// AdView is a plain view that keeps its size and unit id, and loadAd and destroy only log. No network.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context) : View(context) {
    init {
        setBackgroundColor(Color.LTGRAY)
    }

    var adSize: AdSize? = null
        private set
    var adUnitId: String? = null

    fun setAdSize(size: AdSize) {
        // A second call just replaces the size here; the real AdView allows setting it only once.
        adSize = size
    }

    /** Takes the banner's size in dp, as far as the parent allows. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize(((adSize?.width ?: 0) * density).toInt(), widthMeasureSpec),
            resolveSize(((adSize?.height ?: 0) * density).toInt(), heightMeasureSpec)
        )
    }

    fun loadAd(request: AdRequest) {
        Log.i("MobileAds", "loadAd unit $adUnitId, child-directed tag ${MobileAds.requestConfiguration.tagForChildDirectedTreatment}")
    }

    fun destroy() {
        Log.i("MobileAds", "destroy unit $adUnitId")
    }
}

class RequestConfiguration private constructor(val tagForChildDirectedTreatment: Int) {
    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
    }

    class Builder {
        private var tag = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED

        fun setTagForChildDirectedTreatment(tag: Int) = apply { this.tag = tag }

        fun build() = RequestConfiguration(tag)
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: Any?)
}

object MobileAds {
    var requestConfiguration = RequestConfiguration.Builder().build()
        private set

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Log.i("MobileAds", "initialize")
        // Calls the listener at once with a null status; the real SDK passes an
        // InitializationStatus once initialization is done.
        listener.onInitializationComplete(null)
    }
}
