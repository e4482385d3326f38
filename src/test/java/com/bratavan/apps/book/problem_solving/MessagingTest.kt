/*
 * Feeds push messages to BookMessagingService as Robolectric builds it, then checks the
 * AlertDialog the open screen shows and the intent that accepting it starts. The dialog is read
 * through ShadowDialog.getLatestDialog, so a message that shows nothing leaves the earlier dialog
 * as the latest. Each test starts MainActivity first, so a screen is open.
 */
package com.bratavan.apps.book.problem_solving

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bratavan.apps.book.common.messaging.BookMessagingService
import com.bratavan.apps.book.common.messaging.FirebaseDataMessage
import com.bratavan.apps.book.common.util.GooglePlayStoreUtil
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val marketLink = "market://details?id=com.example.geometry"

    private fun receive(data: Map<String, String>): AlertDialog? {
        Robolectric.buildService(BookMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
        Book.idle()
        // Null if no dialog has been shown in this test; otherwise the latest one, which may come
        // from an earlier call.
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    private fun promotion(title: String, message: String, link: String = marketLink) = mapOf(
        FirebaseDataMessage.APP_NAME to "Geometry",
        FirebaseDataMessage.APP_LINK to link,
        FirebaseDataMessage.OVERWRITE_DIALOG_TITLE to title,
        FirebaseDataMessage.OVERWRITE_DIALOG_MESSAGE to message
    )

    /**
     * The title view has the AppCompat id, since the dialog is an androidx AlertDialog.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.accept() {
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Book.idle()
    }

    @Test
    fun messageWhileAScreenIsOpenShowsTheDialogAndAcceptOpensThePlayStore() {
        val main = Book.startSynced()

        val dialog = receive(promotion("New book", "Have a look at"))!!
        assertEquals("New book", dialog.title())
        // The message text is followed by a space and the app name.
        assertEquals("Have a look at Geometry", dialog.message())

        dialog.accept()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GooglePlayStoreUtil.VENDING_PACKAGE, intent.`package`)
        // The market link goes unchanged to the Play Store package.
        assertEquals(marketLink, intent.dataString)
    }

    @Test
    fun blankTextsFallBackToTheDefaultsAndAMessageWithoutTheLinkShowsNothing() {
        Book.startSynced()

        // Empty and whitespace-only texts both count as blank and fall back to the string
        // resources.
        val dialog = receive(promotion("", " "))!!
        assertEquals(app.getString(R.string.fcm_dialog_title), dialog.title())
        assertEquals("${app.getString(R.string.fcm_dialog_message)} Geometry", dialog.message())

        // Without the link, no message is built and nothing is sent, so the latest dialog is still
        // the one above.
        assertSame(dialog, receive(mapOf(FirebaseDataMessage.APP_NAME to "Geometry")))
    }

    @Test
    fun appOpenedFromTheMessageShowsTheDialogOnResume() {
        // The launch intent carries the message keys as extras; with only the name and link set,
        // the default title and message apply.
        val intent = Intent(app, MainActivity::class.java)
            .putExtra(FirebaseDataMessage.APP_NAME, "Geometry")
            .putExtra(FirebaseDataMessage.APP_LINK, marketLink)
        Book.startSynced(intent)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("${app.getString(R.string.fcm_dialog_message)} Geometry", dialog.message())
    }

    @Test
    fun withoutThePlayStoreTheBrowserGetsTheWebLink() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // Only the browser resolves https VIEW intents, and checked activities make unresolved
        // intents fail, so no Play Store is present.
        shadowOf(app).checkActivities(true)
        val main = Book.startSynced()

        receive(promotion("", ""))!!.accept()
        // The market link becomes the web details link for the same id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.geometry", shadowOf(main).nextStartedActivity.dataString)

        val webLink = "https://play.google.com/store/apps/details?id=com.example.algebra"
        // For an intent: link, the URL in its link parameter is opened, and a toast says the Play
        // Store is missing.
        receive(promotion("", "", "intent://details?id=com.example.algebra&link=$webLink"))!!.accept()
        assertEquals(webLink, shadowOf(main).nextStartedActivity.dataString)
        assertEquals(app.getString(R.string.toast_google_play_store_not_installed), ShadowToast.getTextOfLatestToast())
    }
}
