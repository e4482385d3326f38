/*
 * Fills the chapter list from the local store at once and fetches only when the check in onCreate
 * calls for it; the result comes back through didFinishFetchData, since onCreate first makes this
 * activity the DataManager delegate. Each search edit goes straight to the adapter. The binding
 * lives in activityMainBinding, which is assigned here but declared elsewhere. Subclasses give the
 * book id for the fetch and the name for the title.
 */
package com.bratavan.apps.book.common

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bratavan.apps.book.common.adapter.AdapterChapter
import com.bratavan.apps.book.common.adapter.EventClick
import com.bratavan.apps.book.common.data.DataManager
import com.bratavan.apps.book.common.data.DataManagerListener
import com.bratavan.apps.book.common.databinding.ActivityMainBinding

/**
 * Main screen: lists the stored chapters with their sections, filters them by the search field and
 * syncs the book from Firebase once a day.
 */
abstract class AbstractMainActivity : BaseActivity(), EventClick, DataManagerListener {
    /**
     * Set in onCreate before the search watcher and the fetch start, so their callbacks find it
     * ready.
     */
    private lateinit var adapterChapter: AdapterChapter

    abstract fun bookID(): String
    abstract fun bookName(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityMainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(activityMainBinding.root)
        title = bookName()

        adapterChapter = AdapterChapter(this, this)
        activityMainBinding.rvChapters.layoutManager = LinearLayoutManager(this)
        activityMainBinding.rvChapters.adapter = adapterChapter

        activityMainBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty phrase, so the adapter never gets null.
                adapterChapter.setSearchPhase(s?.toString() ?: "")
            }
        })

        val dataManager = DataManager.getInstance()
        // Set before the fetch below starts, so its result reaches this activity.
        dataManager.delegate = this
        adapterChapter.setData(dataManager.findAllChaptersWithSections())

        // Syncs when nothing is stored yet or the last sync was not today.
        if (!dataManager.hasData() || !isSyncToday(applicationContext)) {
            fetchDataFromFirWithPermissionCheck()
        }
    }

    override fun startRead(chapterID: String, sectionID: String, clazz: Class<out AbstractReadSectionActivity>) {
        startActivity(AbstractReadSectionActivity.newIntent(this, chapterID, sectionID, clazz))
    }

    fun fetchDataFromFir() {
        activityMainBinding.progressBar.visibility = View.VISIBLE
        DataManager.getInstance().fetchDataFromFirebase(this, bookID())
    }

    /**
     * A failed sync keeps what is stored listed and stores no sync time.
     */
    override fun didFinishFetchData(isSuccess: Boolean) {
        activityMainBinding.progressBar.visibility = View.GONE
        if (isSuccess) {
            // The time is saved only on success, so a later onCreate skips the fetch for the rest
            // of today; the list is then rebuilt from the store.
            saveSyncTime(System.currentTimeMillis(), applicationContext)
            adapterChapter.setData(DataManager.getInstance().findAllChaptersWithSections())
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the request code and grant results on to the two-argument
        // onRequestPermissionsResult.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
