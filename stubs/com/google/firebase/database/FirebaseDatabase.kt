// Replacement for the Firebase Realtime Database (com.google.firebase.database), a server that can't be
// had here: it answers from a JSON file on this machine, named by the system property
// firebase.database.file, and maps nodes onto the model classes. No address, no network.
package com.google.firebase.database

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor() {
    companion object {
        const val FILE_PROPERTY = "firebase.database.file"

        private val instance = FirebaseDatabase()

        fun getInstance(): FirebaseDatabase = instance
    }

    fun getReference(path: String): DatabaseReference = DatabaseReference(path)
}

class DatabaseReference internal constructor(private val path: String) {
    /** Reads the file now and answers once: the node at the path, or onCancelled when the file can't be read. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        val root = try {
            JSONObject(File(System.getProperty(FirebaseDatabase.FILE_PROPERTY) ?: "").readText())
        } catch (e: Exception) {
            listener.onCancelled(DatabaseError("Can't read the database file: ${e.message}"))
            return listener
        }
        val node = path.split('/').filter { it.isNotEmpty() }
            .fold<String, Any?>(root) { parent, key -> (parent as? JSONObject)?.opt(key) }
        // Runs before this returns, unlike Firebase, which calls back later on the main thread.
        listener.onDataChange(DataSnapshot(node))
        return listener
    }

    /** Listeners are answered once and kept nowhere, so there is nothing to detach. */
    fun removeEventListener(listener: ValueEventListener) {}
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(databaseError: DatabaseError)
}

class DatabaseError internal constructor(val message: String)

/** A node of the JSON tree; an absent path gives a snapshot with no value and no children. */
class DataSnapshot internal constructor(private val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = when (value) {
            is JSONObject -> value.keys().asSequence().map { DataSnapshot(value.get(it)) }.toList()
            is JSONArray -> (0 until value.length()).map { DataSnapshot(value.get(it)) }
            else -> emptyList()
        }

    /** Fills a new instance of the class from the node's keys, each into the field of the same name. */
    fun <T> getValue(clazz: Class<T>): T? {
        // getValue(String::class.java) on a string node gives null here; Firebase returns the
        // string.
        if (value !is JSONObject) return null
        val instance = clazz.getDeclaredConstructor().newInstance()
        value.keys().forEach { key ->
            val field = generateSequence<Class<*>>(clazz) { it.superclass }
                .mapNotNull { type -> type.declaredFields.firstOrNull { it.name == key } }.firstOrNull()
            field?.isAccessible = true
            field?.set(instance, value.get(key).let { if (field.type == String::class.java) it.toString() else it })
        }
        return instance
    }
}
