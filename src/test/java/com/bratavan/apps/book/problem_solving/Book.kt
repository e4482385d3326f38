package com.bratavan.apps.book.problem_solving

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import io.realm.Realm
import io.realm.RealmConfiguration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests share: a store emptied between tests, and the app started on the sample book. */
object Book {
    /** The in-memory store lives for the process, so each test starts from an empty one. */
    fun clearStore() = Realm.getInstance(RealmConfiguration.Builder().build()).deleteAll()

    /**
     * Advances the main looper by one second and runs what falls due, so posted work and sync
     * callbacks land.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Starts MainActivity on an empty store with the permission held, so it syncs the sample book. */
    fun startSynced(intent: Intent? = null): MainActivity {
        clearStore()
        // Granted before the activity is built, because a denied permission makes it request the
        // permission instead of fetching.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // Setup runs create, start and resume; idle then lets the sync finish.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    /** The texts of the shown views with this id, in screen order. */
    fun shownTexts(view: View, id: Int): List<String> = when {
        // isShown is false under any hidden ancestor, so the sections of a collapsed chapter drop
        // out.
        !view.isShown -> emptyList()
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /** The WebView the read screen adds to its swipe container. */
    fun webView(read: Activity): WebView =
        read.findViewById<ViewGroup>(R.id.swipe_container).let { swipe ->
            (0 until swipe.childCount).map { swipe.getChildAt(it) }.filterIsInstance<WebView>().single()
        }
}
