/*
 * Realm section record keyed by id, holding its chapter's id, a title and a content URL.
 */
package com.bratavan.apps.book.common.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Sections(
    @PrimaryKey var id: String? = null,
    var chapter_id: String? = null,
    var title: String? = null,
    var content_url: String? = null
) : RealmObject()

fun Sections.copy() = Sections(this.id, this.chapter_id, this.title, null)
