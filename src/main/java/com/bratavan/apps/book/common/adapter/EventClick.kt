/*
 * Lets the chapter list ask its host to open a section, given the chapter and section IDs and the
 * reader activity class.
 */
package com.bratavan.apps.book.common.adapter

import com.bratavan.apps.book.common.AbstractReadSectionActivity

interface EventClick {
    fun startRead(chapterID: String, sectionID: String, clazz: Class<out AbstractReadSectionActivity>)
}
