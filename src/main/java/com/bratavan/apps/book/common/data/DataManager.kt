/*
 * Keeps a local Realm copy of one book's chapters and sections from Firebase Realtime Database and
 * reads them back with each chapter's sections attached. A fetch checks connectivity, signs in
 * with the configured account when no user is signed in, then attaches a chapter listener. Each
 * chapter update saves the chapters and attaches the section listener, whose updates save the
 * sections and report success. Every path ends in finishedFetchData, which signs out and tells the
 * delegate. Because both listeners stay attached, the delegate can be told again after later
 * remote changes.
 */
package com.bratavan.apps.book.common.data

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

import androidx.core.content.ContextCompat

import com.bratavan.apps.book.common.BaseAppConfig
import com.bratavan.apps.book.common.model.Chapter
import com.bratavan.apps.book.common.model.Sections
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase

import io.realm.Realm
import io.realm.RealmConfiguration

class DataManager {

    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private lateinit var auth: FirebaseAuth
    /**
     * Gets the result of each fetch attempt; true only after sections were saved, and with a null
     * delegate the result goes nowhere.
     */
    var delegate: DataManagerListener? = null

    /**
     * When the stored schema no longer matches the model classes, the local file is deleted
     * instead of migrated, so data returns only with the next successful fetch.
     */
    private val realmConfig: RealmConfiguration = RealmConfiguration.Builder()
        .deleteRealmIfMigrationNeeded()
        .build()
    /**
     * Opened when the shared instance is built, and Realm instances are confined to the thread
     * that opened them, so every read and write here must run on that thread.
     */
    private var realm: Realm = Realm.getInstance(realmConfig)
    /**
     * Root of both database paths; for example "b1" reads "b1/Chapter" and "b1/Section".
     */
    private var bookID = ""
    private var chapterListener: ValueEventListener? = null
    private var sectionListener: ValueEventListener? = null

    companion object {
        private val instance = DataManager()
        fun getInstance() = instance
    }

    fun fetchDataFromFirebase(activity: Activity, bookID: String) {
        this.bookID = bookID
        val context: Context = activity.applicationContext
        if (isConnectInternet(context)) {
            // Signs in only when no user is current; finishedFetchData signs out again, so the
            // next fetch usually signs in anew.
            auth = Firebase.auth
            if (auth.currentUser == null) {
                auth.signInWithEmailAndPassword(BaseAppConfig.FIREBASE_AUTH_EMAIL, BaseAppConfig.FIREBASE_AUTH_PASSWORD)
                    .addOnCompleteListener(activity) { task ->
                        if (task.isSuccessful) {
                            this.fetchFRChapter()
                        } else {
                            this.finishedFetchData(false)
                        }
                    }
            } else {
                this.fetchFRChapter()
            }
        } else {
            this.finishedFetchData(false)
        }
    }

    fun isConnectInternet(context: Context): Boolean {
        // Without the network-state permission the device is treated as offline and the fetch
        // reports failure.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED) {
            val manager = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork: Network = manager.activeNetwork ?: return false
                val networkCapabilities: NetworkCapabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false

                // Any one of these transports counts as online; whether the network actually
                // reaches the internet is not checked.
                return when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                    else -> false
                }
            } else {
                val activeNetwork: NetworkInfo = manager.activeNetworkInfo ?: return false

                return activeNetwork.isConnected
            }
        } else {
            return false
        }
    }

    private fun fetchFRChapter() {
        val reference = database.getReference("$bookID/Chapter")
        val chapters = ArrayList<Chapter>()
        // A value listener stays attached and fires again on each remote change; a new fetch
        // replaces the one before, and each callback collects chapters afresh.
        chapterListener?.let { reference.removeEventListener(it) }
        chapterListener = reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The list is captured once and reused by every callback, so it must be emptied
                // before refilling.
                chapters.clear()
                dataSnapshot.children.forEach { snapshot ->
                    snapshot.getValue(Chapter::class.java)?.let {
                        chapters.add(it)
                    }
                }

                // An empty snapshot leaves the stored chapters untouched, yet sections are still
                // fetched.
                if (chapters.isNotEmpty()) {
                    saveChapters(chapters)
                }

                fetchFRSections()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                finishedFetchData(false)
            }
        })
    }

    internal fun fetchFRSections() {
        val reference = database.getReference("$bookID/Section")
        val sections = ArrayList<Sections>()
        // Replaces the listener of the previous chapter callback, so one section listener stays.
        sectionListener?.let { reference.removeEventListener(it) }
        sectionListener = reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                sections.clear()
                dataSnapshot.children.forEach { snapshot ->
                    snapshot.getValue(Sections::class.java)?.let {
                        sections.add(it)
                    }
                }

                saveSections(sections)

                finishedFetchData(true)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                finishedFetchData(false)
            }
        })
    }

    internal fun saveChapters(chapters: List<Chapter>) {
        realm.beginTransaction()
        // Removes every stored object, sections included, so chapters no longer on the server
        // disappear; sections are missing until saveSections runs in the section callback.
        realm.deleteAll()
        chapters.forEach { chapter ->
            realm.copyToRealmOrUpdate(chapter)
        }
        realm.commitTransaction()
    }

    internal fun saveSections(sections: List<Sections>) {
        realm.beginTransaction()

        // Upserts by primary key, so a section with an existing key replaces the stored one and
        // others are added.
        sections.forEach { section ->
            realm.copyToRealmOrUpdate(section)
        }

        realm.commitTransaction()
    }

    private fun findAllChapters(): List<Chapter> {
        val results = realm.where(Chapter::class.java).findAll()
        // Returns detached copies, so later edits, such as attaching sections, never write back to
        // Realm.
        return realm.copyFromRealm(results)
    }

    fun findAllChaptersWithSections(): List<Chapter> {
        val chapters = this.findAllChapters()
        chapters.forEach {
            // A chapter with a null id keeps whatever sections list it already had.
            it.id?.let { chapterId ->
                it.sections = findSectionByChapterId(chapterId)
            }
        }
        return chapters
    }

    fun hasData(): Boolean {
        return realm.where(Chapter::class.java)?.findFirst() != null
    }

    private fun findSectionByChapterId(chapter_id: String): MutableList<Sections> {
        // Matches on the stored "chapter_id" field, so the string must equal the Sections field
        // name.
        val results = realm.where<Sections>(Sections::class.java).equalTo("chapter_id", chapter_id).findAll()
        return realm.copyFromRealm(results)
    }

    internal fun finishedFetchData(isSuccess: Boolean) {
        // Runs on success and on failure alike.
        Firebase.auth.signOut()
        delegate?.didFinishFetchData(isSuccess)
    }
}
