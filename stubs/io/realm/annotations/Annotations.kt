// Replacement for Realm's annotations (io.realm.annotations): Realm's native core cannot load on this
// JVM, so the in-memory io.realm of stubs/ reads these through reflection.
package io.realm.annotations

/** The field whose value identifies an object; copyToRealmOrUpdate replaces the object with the same value. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey

/** A field that is not stored. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmClass
