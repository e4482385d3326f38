/*
 * Binds one chapter row: its title, an arrow image and a nested list of its sections that a tap on
 * the row's main layout opens and closes. Each bind builds a new AdapterSections whose tap
 * callback turns a section position into chapter and section IDs. It passes them to
 * EventClick.startRead, with AbstractReadSectionActivity as the target class.
 */
package com.bratavan.apps.book.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratavan.apps.book.common.AbstractReadSectionActivity
import com.bratavan.apps.book.common.R
import com.bratavan.apps.book.common.model.Chapter

class ChapterViewHolder(
        inflater: LayoutInflater, parent: ViewGroup, private val context: Context
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_chapter, parent, false)) {
    private var mTitleView: TextView? = itemView.findViewById(R.id.list_title)
    private val mListSub: RecyclerView = itemView.findViewById(R.id.list_recycler_view_sections)
    private var mMain: LinearLayout? = itemView.findViewById(R.id.ll_main)
    private var mImageView: ImageView? = itemView.findViewById(R.id.img_chapter)

    private var adapterSections: AdapterSections? = null

    /**
     * The click listener is set once per holder rather than on each bind, because it only toggles
     * this holder's own views.
     */
    init {
        mMain?.setOnClickListener {
            mImageView?.let { imageView -> showHide(mListSub, imageView) }
        }
    }

    /**
     * Rotation 90 marks the expanded state and 270 the collapsed one; bind uses the same pair.
     */
    private fun showHide(view: View, imageView: ImageView) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            imageView.rotation = 270f
        } else {
            view.visibility = View.VISIBLE
            imageView.rotation = 90f
        }
    }

    fun bind(chapter: Chapter, eventClick: EventClick, isShowAll: Boolean) {
        mTitleView?.text = chapter.title

        // Visibility and the arrow are reset on every bind because recycled holders keep the
        // previous row's state.
        if (isShowAll) {
            mListSub.visibility = View.VISIBLE
            mImageView?.rotation = 90f
        } else {
            mListSub.visibility = View.GONE
            mImageView?.rotation = 270f
        }

        // A new layout manager and adapter are made on every bind. A chapter without sections gets
        // an empty list, and a null chapter or section ID becomes an empty string.
        mListSub.layoutManager = LinearLayoutManager(context)
        val sections = chapter.sections ?: mutableListOf()
        val chapterID = chapter.id.orEmpty()
        // The callback indexes the same sections list the adapter was built from, so the position
        // it receives maps to the tapped section.
        adapterSections = AdapterSections(sections, listener = { pos ->
            val sectionId = sections[pos].id.orEmpty()
            eventClick.startRead(chapterID, sectionId, AbstractReadSectionActivity::class.java)
        })

        mListSub.adapter = adapterSections
    }
}
