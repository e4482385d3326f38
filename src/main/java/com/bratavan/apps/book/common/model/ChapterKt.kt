package com.bratavan.apps.book.common.model

/**
 * Builds an unmanaged copy; each section is copied too, and a null sections list stays null rather
 * than becoming empty.
 */
fun Chapter.copy() = Chapter(this.id, this.title, this.sections?.map { it.copy() }?.toMutableList())
