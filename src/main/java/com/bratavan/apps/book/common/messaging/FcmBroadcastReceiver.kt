/*
 * Receives local broadcasts that carry a FirebaseDataMessage and shows it in an alert dialog on
 * the most recently registered context. Callers register a receiver with a context, which also
 * becomes the dialog target, and later unregister the same receiver with that context. Broadcasts
 * must use INTENT_FILTER_ACTION and put the message under INTENT_DATA_MESSAGE.
 */
package com.bratavan.apps.book.common.messaging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bratavan.apps.book.common.util.AdsAppAlertDialogUtil

class FcmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A missing extra yields null and anything not a FirebaseDataMessage fails the type check,
        // so such intents are ignored.
        val message = intent?.getSerializableExtra(INTENT_DATA_MESSAGE)
        if (message is FirebaseDataMessage) {
            Log.d("NextGenEbooks", "FcmBroadcastReceiver with appName = '${message.appName}' and appLink = '${message.appLink}'")
            // When no context is registered, the message is only logged and no dialog opens.
            ACTIVE_CONTEXT?.let {
                AdsAppAlertDialogUtil.openAlertDialog(it, message)
            }
        }
    }

    companion object {
        const val INTENT_FILTER_ACTION = "simplatex-intent-action"
        const val INTENT_DATA_MESSAGE = "intent-data-message"

        /**
         * Only the most recently registered context is kept; unregistering that context clears it,
         * so no dialog targets a context that is no longer registered.
         */
        var ACTIVE_CONTEXT: Context? = null

        fun register(context: Context, receiver: FcmBroadcastReceiver) {
            Log.d("NextGenEbooks", "FcmBroadcastReceiver register context")
            ACTIVE_CONTEXT = context
            // Registration goes through LocalBroadcastManager, so only broadcasts sent within this
            // app's process through the same manager arrive.
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, IntentFilter(INTENT_FILTER_ACTION))
        }

        fun unregister(context: Context, receiver: FcmBroadcastReceiver) {
            Log.d("NextGenEbooks", "FcmBroadcastReceiver unregister context")
            if (ACTIVE_CONTEXT === context) ACTIVE_CONTEXT = null
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(receiver)
        }
    }
}
