/*
 * Stores and reads two app-wide preferences, the last sync time and a text size factor for web
 * content, in one private SharedPreferences file named by NEXT_GEN_EBOOK.
 */
package com.bratavan.apps.book.common

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

const val NEXT_GEN_EBOOK = "NEXT_GEN_EBOOK"
const val PREF_SYNC_TIME_KEY = "PREF_SYNC_TIME_KEY"
const val PREF_WEB_TEXT_SIZE_KEY = "PREF_WEB_TEXT_SIZE_KEY"

/**
 * apply() writes asynchronously, so later reads through these preferences see the value at once
 * while the disk write happens afterwards.
 */
fun saveSyncTime(time: Long, context: Context) {
    with(context.defaultSharePreferences().edit()) {
        putLong(PREF_SYNC_TIME_KEY, time)
        apply()
    }
}

fun getLastSyncTime(context: Context): Long {
    return context.defaultSharePreferences().getLong(PREF_SYNC_TIME_KEY, 0)
}

/**
 * A sync counts as today only when day of year and year both match in the device's default time
 * zone; day 45 of two different years fails the year check. With nothing stored the time is 0, the
 * epoch, so the result is false.
 */
fun isSyncToday(context: Context): Boolean {
    val currentTime = System.currentTimeMillis()
    val lastTime = getLastSyncTime(context)

    val currentCal = Calendar.getInstance()
    val lastCal = Calendar.getInstance()

    currentCal.timeInMillis = currentTime
    lastCal.timeInMillis = lastTime

    val isEqualDay = currentCal.get(Calendar.DAY_OF_YEAR) == lastCal.get(Calendar.DAY_OF_YEAR)
    val isEqualYear = currentCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)

    return isEqualDay && isEqualYear
}

/**
 * Returns 1.0 when no rate has been stored yet.
 */
fun getWebTextSizeRate(context: Context): Float {
    return context.defaultSharePreferences().getFloat(PREF_WEB_TEXT_SIZE_KEY, 1.0f)
}

fun setWebTextSizeRate(context: Context, rate: Float) {
    with(context.defaultSharePreferences().edit()) {
        putFloat(PREF_WEB_TEXT_SIZE_KEY, rate)
        apply()
    }
}

fun Context.defaultSharePreferences(): SharedPreferences {
    return getSharedPreferences(NEXT_GEN_EBOOK, Context.MODE_PRIVATE)
}
