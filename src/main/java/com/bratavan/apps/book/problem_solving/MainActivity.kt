/*
 * Binds the shared main screen to this app's book by supplying its ids, name and ad unit from
 * Const.
 */
package com.bratavan.apps.book.problem_solving

import com.bratavan.apps.book.common.AbstractMainActivity
import com.bratavan.apps.book.common.AbstractReadSectionActivity

class MainActivity : AbstractMainActivity() {
    override fun adBannerProdID(): String {
        return Const.adUnitId(applicationContext)
    }

    override fun bookID(): String {
        return Const.bookId(applicationContext)
    }

    override fun bookName(): String {
        return Const.bookName(applicationContext)
    }

    /**
     * The class passed in is ignored; reading always opens this package's ReadSectionActivity.
     */
    override fun startRead(chapterID: String, sectionID: String, clazz: Class<out AbstractReadSectionActivity>) {
        super.startRead(chapterID, sectionID, ReadSectionActivity::class.java)
    }

    /**
     * Ads show unless the pro flag is set.
     */
    override fun isShowAds(): Boolean {
        return !Const.isProVersion
    }
}
