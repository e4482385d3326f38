// Stand-in for Firebase analytics (com.google.firebase.analytics), a service that is not rebuilt here:
// events are written to the log. No network.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "event $name $params")
    }
}
