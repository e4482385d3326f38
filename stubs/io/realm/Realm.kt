// Replacement for Realm (io.realm): its native core is built for Android devices only and cannot load
// on this JVM, so this keeps the objects in memory for the life of the process, with only the members
// that the app calls.
package io.realm

import android.content.Context
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** Base class of the stored model classes. */
abstract class RealmObject

class RealmConfiguration private constructor() {
    class Builder {
        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration()
    }
}

/** The objects of one class in store order, each stored as a copy keyed by its primary key. */
class Realm private constructor() {
    companion object {
        private val store = mutableMapOf<Class<*>, LinkedHashMap<Any?, RealmObject>>()
        private val instance = Realm()

        fun init(context: Context) {}

        fun setDefaultConfiguration(configuration: RealmConfiguration) {}

        fun getInstance(configuration: RealmConfiguration): Realm = instance

        /** The stored fields of a model class: every instance field but the @Ignore ones. */
        internal fun fields(clazz: Class<*>): List<Field> =
            generateSequence<Class<*>>(clazz) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Ignore::class.java) }
                .onEach { it.isAccessible = true }
                .toList()

        /** A detached copy of the stored fields, made through the class's no-argument constructor. */
        @Suppress("UNCHECKED_CAST")
        internal fun <E : RealmObject> detach(source: E): E {
            val copy = source.javaClass.getDeclaredConstructor().newInstance() as E
            fields(source.javaClass).forEach { it.set(copy, it.get(source)) }
            return copy
        }
    }

    /**
     * No check: writes work outside a transaction, where Realm throws IllegalStateException.
     */
    fun beginTransaction() {}

    fun commitTransaction() {}

    fun deleteAll() {
        synchronized(store) { store.clear() }
    }

    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E {
        // A class without @PrimaryKey keeps one object under key null; Realm throws.
        val key = fields(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.get(obj)
        synchronized(store) { store.getOrPut(obj.javaClass) { LinkedHashMap() }[key] = detach(obj) }
        // Returns the argument, not Realm's managed copy.
        return obj
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        @Suppress("UNCHECKED_CAST")
        val objects = synchronized(store) { store[clazz]?.values?.toList() ?: emptyList() } as List<E>
        return RealmQuery(clazz, objects)
    }

    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): MutableList<E> = objects.mapTo(mutableListOf()) { detach(it) }
}

class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>, private val objects: List<E>) {
    fun equalTo(fieldName: String, value: String?): RealmQuery<E> {
        val field = Realm.fields(clazz).first { it.name == fieldName }
        return RealmQuery(clazz, objects.filter { field.get(it) == value })
    }

    fun findAll(): RealmResults<E> = RealmResults(objects)

    fun findFirst(): E? = objects.firstOrNull()
}

class RealmResults<E : RealmObject> internal constructor(objects: List<E>) : List<E> by objects
