// Stand-in for Firebase analytics' Kotlin extensions (com.google.firebase.analytics.ktx).
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = instance

/**
 * Takes String and Bundle values only; the library also takes Long and Double.
 */
class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Bundle) = bundle.putBundle(key, value)
}
