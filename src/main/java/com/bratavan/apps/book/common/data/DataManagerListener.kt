/*
 * Callback through which DataManager reports whether a fetch ended with saved data.
 */
package com.bratavan.apps.book.common.data

interface DataManagerListener {
    fun didFinishFetchData(isSuccess: Boolean)
}
