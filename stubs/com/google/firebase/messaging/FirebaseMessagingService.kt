// Stand-in for the push service's base classes (com.google.firebase.messaging), a service that is not
// rebuilt here: nothing arrives from a server; a message is handed to onMessageReceived by the caller.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

class RemoteMessage(val data: Map<String, String>)

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
