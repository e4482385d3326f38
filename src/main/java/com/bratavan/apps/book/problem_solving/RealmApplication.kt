/*
 * Sets up Realm once at application start, with a default configuration that uses only the
 * builder's defaults.
 */
package com.bratavan.apps.book.problem_solving

import androidx.multidex.MultiDexApplication
import io.realm.Realm
import io.realm.RealmConfiguration

class RealmApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        val config = RealmConfiguration.Builder()
            .build()
        Realm.setDefaultConfiguration(config)
    }
}
