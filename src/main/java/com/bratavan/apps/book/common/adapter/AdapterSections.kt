/*
 * Shows a fixed list of sections and reports a tap to the listener as the row position; the list
 * is set once in the constructor and not changed here.
 */
package com.bratavan.apps.book.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratavan.apps.book.common.model.Sections

class AdapterSections(
        sectionAll: List<Sections>,
        private val listener: (position: Int) -> Unit
) : RecyclerView.Adapter<SectionsViewHolder>() {
    private var sectionsOriginal: List<Sections> = sectionAll

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionsViewHolder {
        return SectionsViewHolder(inflater = LayoutInflater.from(parent.context), parent = parent)
    }

    /**
     * The position passed to bind is the current row index, which the listener uses to index the
     * same list.
     */
    override fun onBindViewHolder(holder: SectionsViewHolder, position: Int) {
        holder.bind(sectionsOriginal[position], position, listener)
    }

    override fun getItemCount(): Int = sectionsOriginal.size
}
