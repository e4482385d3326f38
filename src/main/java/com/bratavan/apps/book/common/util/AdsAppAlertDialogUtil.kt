/*
 * Shows a non-cancelable dialog advertising the app named in a FirebaseDataMessage; accepting
 * passes its appLink to GooglePlayStoreUtil.openBrowserOrGooglePlay, which acts only on market or
 * intent URLs.
 */
package com.bratavan.apps.book.common.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import com.bratavan.apps.book.common.R
import com.bratavan.apps.book.common.messaging.FirebaseDataMessage

class AdsAppAlertDialogUtil {
    companion object {
        fun openAlertDialog(context: Context, dataMessage: FirebaseDataMessage) {
            val dialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            // A null or blank override falls back to the default string resource; the message
            // below follows the same rule.
            val dialogTitle = dataMessage.overwriteDialogTitle.let {
                if (it.isNullOrBlank()) context.getString(R.string.fcm_dialog_title)
                else it
            }
            val dialogMessage = dataMessage.overwriteDialogMessage.let {
                if (it.isNullOrBlank()) context.getString(R.string.fcm_dialog_message)
                else it
            }
            dialogBuilder.setTitle(dialogTitle)
            // The app name follows the message after a single space.
            dialogBuilder.setMessage("${dialogMessage} ${dataMessage.appName}")
            dialogBuilder.setCancelable(false)
            dialogBuilder.setIcon(R.drawable.ic_ads_book)
            // Empty listener: this button only dismisses the dialog.
            dialogBuilder.setNeutralButton(context.getString(R.string.fcm_dialog_cancel)) { _, _ -> }
            dialogBuilder.setPositiveButton(context.getString(R.string.fcm_dialog_accept)) { _, _ ->
                GooglePlayStoreUtil.openBrowserOrGooglePlay(context, dataMessage.appLink)
            }

            val dialog = dialogBuilder.create()
            dialog.show()
            // getButton returns null before show(), so the colour can only be set after the dialog
            // is shown.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED)
        }
    }
}
