package com.bratavan.apps.book.common.model

/**
 * content_url is always dropped in the copy, so copied sections carry null there.
 */
fun Sections.copy() = Sections(this.id, this.chapter_id, this.title, null)
