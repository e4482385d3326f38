/*
 * Runs MainActivity under Robolectric on the book file named by the FirebaseDatabase.FILE_PROPERTY
 * system property and checks what the main list shows. Tests begin with Book.startSynced, which
 * empties the store and syncs the three sample chapters. Some then point the property at another
 * file and start a second activity to see whether it fetches. restoreBook puts the property back
 * after each test, so a changed file does not reach later tests.
 */
package com.bratavan.apps.book.problem_solving

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bratavan.apps.book.common.AbstractReadSectionActivity
import com.bratavan.apps.book.common.getLastSyncTime
import com.bratavan.apps.book.common.saveSyncTime
import com.google.android.gms.ads.AdView
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test class is built, before any test changes it.
     */
    private val sampleBook = System.getProperty(FirebaseDatabase.FILE_PROPERTY)

    @After
    fun restoreBook() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, sampleBook)
    }

    /**
     * Shown list_title texts of chapter and section rows alike, in screen order; collapsed section
     * rows are not shown and drop out.
     */
    private fun rows(main: MainActivity) = Book.shownTexts(main.findViewById(R.id.rv_chapters), R.id.list_title)

    private fun chapterRow(main: MainActivity, position: Int): View =
        main.findViewById<RecyclerView>(R.id.rv_chapters).getChildAt(position)

    private fun tap(row: View) {
        // The click goes to the row's ll_main view, not the row itself; idling then lets the list
        // rebind.
        row.findViewById<View>(R.id.ll_main).performClick()
        Book.idle()
    }

    @Test
    fun syncFillsAnEmptyStoreAndListsIt() {
        val main = Book.startSynced()

        assertEquals(listOf("Understanding the Problem", "Devising a Plan", "Looking Back"), rows(main))
        assertNotEquals(0L, getLastSyncTime(app))
        assertEquals(View.GONE, main.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun failedReadOrDeniedPermissionKeepsTheStoredListAndStoresNoSyncTime() {
        Book.startSynced()
        // Zero means no recorded sync and is not today, so each start below fetches; a failed run
        // must leave the value at zero.
        saveSyncTime(0, app)

        // A file that does not exist makes the fetch fail, while the three chapters from the first
        // sync stay listed.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "missing.json")
        val failedRead = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Book.idle()
        assertEquals(3, rows(failedRead).size)
        assertEquals(0L, getLastSyncTime(app))

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val denied = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        // Answers the activity's own permission request with a denial, so no fetch runs.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        Book.idle()
        assertEquals(3, rows(denied).size)
        assertEquals(0L, getLastSyncTime(app))
    }

    @Test
    fun syncDoneTodayDoesNotFetchAgainAndAnOlderOneDoes() {
        Book.startSynced()
        val otherBook = File.createTempFile("book", ".json").apply {
            // One chapter titled Other with no sections, so a list of just Other proves this file
            // was read.
            writeText("""{"problem_solving": {"Chapter": {"x": {"id": "x", "title": "Other"}}, "Section": {}}}""")
            deleteOnExit()
        }
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, otherBook.path)

        val today = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Book.idle()
        assertEquals(3, rows(today).size)

        // Moves the last sync back a day, so isSyncToday fails and the next activity fetches the
        // other file.
        saveSyncTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000L, app)
        val dayAfter = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Book.idle()
        assertEquals(listOf("Other"), rows(dayAfter))
    }

    @Test
    fun searchNarrowsTheListToMatchesShownExpanded() {
        val main = Book.startSynced()

        // Upper case still matches Draw a figure, so the search ignores case; the section's
        // chapter is shown above it.
        main.findViewById<EditText>(R.id.et_search).setText("FIGURE")
        Book.idle()

        assertEquals(listOf("Understanding the Problem", "Draw a figure"), rows(main))
    }

    @Test
    fun tappingAChapterShowsAndHidesItsSections() {
        val main = Book.startSynced()
        // Position 1 is Devising a Plan; when tapped, its two sections appear between it and
        // Looking Back.
        val row = chapterRow(main, 1)

        tap(row)
        assertEquals(listOf("Understanding the Problem", "Devising a Plan", "A related problem", "Work backwards", "Looking Back"), rows(main))

        tap(row)
        assertEquals(3, rows(main).size)
    }

    @Test
    fun tappingASectionOpensTheReadScreenOnIt() {
        val main = Book.startSynced()
        val row = chapterRow(main, 1)
        tap(row)

        row.findViewById<ViewGroup>(R.id.list_recycler_view_sections).getChildAt(1).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ReadSectionActivity::class.java.name, intent.component!!.className)
        assertEquals("c2", intent.getStringExtra(AbstractReadSectionActivity.CHAPTER_ID))
        assertEquals("s22", intent.getStringExtra(AbstractReadSectionActivity.CHAPTER_SECTION_ID))
    }

    @Test
    fun bannerIsAddedToTheAdLayout() {
        val main = Book.startSynced()

        val banner = main.findViewById<RelativeLayout>(R.id.ad_view_layout).getChildAt(0) as AdView
        assertEquals(main.getString(R.string.ad_banner_id), banner.adUnitId)
    }
}
