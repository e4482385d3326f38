/*
 * Shows one section's title and forwards a tap on its main layout to the listener with the
 * position given at bind time.
 */
package com.bratavan.apps.book.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratavan.apps.book.common.R
import com.bratavan.apps.book.common.model.Sections

class SectionsViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_sections, parent, false)) {
    private var mTitleView: TextView? = itemView.findViewById(R.id.list_title)
    private var mMain: LinearLayout? = itemView.findViewById(R.id.ll_main)

    /**
     * Inside with(itemView) the receiver is the row view, so the title field is qualified with the
     * holder. The click listener is set anew on each bind, so a recycled row reports its latest
     * position.
     */
    fun bind(sections: Sections, pos: Int, listener: (position: Int) -> Unit) =
        with(itemView) {
            this@SectionsViewHolder.mTitleView?.text = sections.title
            mMain?.setOnClickListener {
                listener.invoke(pos)
            }
        }
}
