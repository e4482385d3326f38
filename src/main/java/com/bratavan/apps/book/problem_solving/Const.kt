/*
 * Holds the app's edition flag and reads the book id, book name and banner ad unit id from string
 * resources.
 */
package com.bratavan.apps.book.problem_solving

import android.content.Context

class Const {
    companion object {
        /**
         * False means ads are shown.
         */
        const val isProVersion = false
        fun bookId(context: Context): String {
            return context.getString(R.string.book_id)
        }
        fun bookName(context: Context): String {
            return context.getString(R.string.book_name)
        }
        fun adUnitId(context: Context): String {
            return context.getString(R.string.ad_banner_id)
        }
    }
}
