/*
 * Supplies the shared reading screen with this app's banner ad unit and shows ads unless the pro
 * flag is set.
 */
package com.bratavan.apps.book.problem_solving

import com.bratavan.apps.book.common.AbstractReadSectionActivity

class ReadSectionActivity : AbstractReadSectionActivity() {
    override fun adBannerProdID(): String {
        return Const.adUnitId(applicationContext)
    }

    override fun isShowAds(): Boolean {
        return !Const.isProVersion
    }
}
