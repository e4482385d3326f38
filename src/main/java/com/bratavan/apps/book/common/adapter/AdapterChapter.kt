/*
 * Feeds a RecyclerView of chapters, each with its sections, and narrows the list by a search
 * phrase. setData and setSearchPhase both store their input and rerun filter, which rebuilds
 * filterChapters from chapters and refreshes the whole list. Binding and the item count read only
 * the filtered list, and rows are bound expanded while a phrase is active.
 */
package com.bratavan.apps.book.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratavan.apps.book.common.model.Chapter
import com.bratavan.apps.book.common.model.copy

class AdapterChapter(
        private var context: Context,
        private val eventClick: EventClick
) : RecyclerView.Adapter<ChapterViewHolder>() {
    /**
     * chapters holds the full list from setData; filterChapters is what the RecyclerView shows and
     * is rebuilt from chapters on every filter.
     */
    private var chapters = mutableListOf<Chapter>()
    private var filterChapters = mutableListOf<Chapter>()
    private var searchPhase: String = ""
    private var isShowAll = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        return ChapterViewHolder(inflater = LayoutInflater.from(parent.context), parent = parent, context = context)
    }

    /**
     * The caller's list is copied, so later changes to it reach the adapter only when setData is
     * called again.
     */
    fun setData(chapters: List<Chapter>) {
        this.chapters = chapters.toMutableList()
        filter()
    }

    /**
     * Rows are expanded when isShowAll is set or a non-blank phrase is active, so matches show
     * without a tap.
     */
    override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
        holder.bind(
                filterChapters[position],
                eventClick,
                isShowAll || searchPhase.isNotBlank()
        )
    }

    fun setSearchPhase(searchPhase: String) {
        this.searchPhase = searchPhase
        filter()
    }

    private fun filter() {
        filterChapters.clear()

        // A blank or whitespace-only phrase shows every chapter as given.
        if (searchPhase.isBlank()) {
            filterChapters.addAll(chapters)
        } else {
            for (c in chapters) {
                val copyItem = c.copy()

                val isChapterQualify = (copyItem.title ?: "").contains(searchPhase, true)

                val sections = copyItem.sections ?: mutableListOf()
                val copySections = sections.filter {
                    (it.title ?: "").contains(searchPhase, true)
                }

                val isHasSectionQualify = copySections.isNotEmpty()

                // For the phrase "intro": a chapter with sections "Intro" and "Setup" is kept with
                // only "Intro"; a chapter titled "Introduction" with no matching section is kept
                // with all its sections; a chapter matching in neither place is dropped. Matching
                // ignores case, and a null title counts as empty.
                when {
                    isHasSectionQualify -> {
                        copyItem.sections = copySections.toMutableList()
                        filterChapters.add(copyItem)
                    }
                    isChapterQualify && !isHasSectionQualify -> {
                        filterChapters.add(copyItem)
                    }
                }
            }
        }

        // The filtered list is rebuilt wholesale rather than diffed, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = filterChapters.size
}
