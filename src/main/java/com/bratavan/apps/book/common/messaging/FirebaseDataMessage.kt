package com.bratavan.apps.book.common.messaging

import android.content.Intent
import java.io.Serializable

/**
 * The promotion carried by a push data message: the app to promote, its Play link and optional
 * texts that replace the dialog's default title and message.
 */
data class FirebaseDataMessage(
    val appName: String,
    val appLink: String,
    val overwriteDialogTitle: String?,
    val overwriteDialogMessage: String?
) : Serializable {
    companion object {
        /**
         * These keys are read both from the push data and from a launch intent's extras, so both
         * must use the same names.
         */
        const val APP_NAME = "appName"
        const val APP_LINK = "appLink"
        const val OVERWRITE_DIALOG_TITLE = "overwriteDialogTitle"
        const val OVERWRITE_DIALOG_MESSAGE = "overwriteDialogMessage"

        /**
         * A launch intent opened from a data message carries the message's data as extras; null
         * when they are absent.
         */
        fun fromIntent(intent: Intent?): FirebaseDataMessage? {
            val extras = intent?.extras ?: return null
            // A key that is missing, or holds a non-string extra, reads as null.
            return fromData { extras.getString(it) }
        }

        /**
         * Null unless both the app name and the link are given.
         */
        fun fromData(data: (String) -> String?): FirebaseDataMessage? {
            // The name is checked first. The optional texts are read only once both required
            // values are present.
            val appName = data(APP_NAME) ?: return null
            val appLink = data(APP_LINK) ?: return null
            // The texts are kept as given, even when blank.
            return FirebaseDataMessage(appName, appLink, data(OVERWRITE_DIALOG_TITLE), data(OVERWRITE_DIALOG_MESSAGE))
        }
    }
}
