/*
 * Realm chapter record keyed by id; @Ignore keeps the sections list out of Realm storage.
 */
package com.bratavan.apps.book.common.model

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Chapter(
    @PrimaryKey var id: String? = null,
    var title: String? = null,
    @Ignore var sections: MutableList<Sections>? = null
) : RealmObject()

/**
 * Deep copy: each section in the list is copied too.
 */
fun Chapter.copy() = Chapter(this.id, this.title, this.sections?.map { it.copy() }?.toMutableList())
