package com.bratavan.apps.book.common.messaging

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Hands a push data message to the open screen through FcmBroadcastReceiver; a message without the
 * app name and link sends nothing.
 */
class BookMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val message = FirebaseDataMessage.fromData { remoteMessage.data[it] } ?: return
        // A local broadcast reaches only receivers in this process registered for the action. With
        // no screen registered, the message is dropped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent(FcmBroadcastReceiver.INTENT_FILTER_ACTION)
                .putExtra(FcmBroadcastReceiver.INTENT_DATA_MESSAGE, message)
        )
    }
}
