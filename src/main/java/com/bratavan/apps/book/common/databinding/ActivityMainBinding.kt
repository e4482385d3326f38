/*
 * Inflates activity_main once and looks up its four child views by id; because the constructor is
 * private, inflate is the only way to get a binding.
 */
package com.bratavan.apps.book.common.databinding

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bratavan.apps.book.common.R

/**
 * View binding of activity_main, written by hand as no view-binding generator runs in this build.
 */
class ActivityMainBinding private constructor(
    val root: LinearLayout,
    val adViewLayout: RelativeLayout,
    val etSearch: EditText,
    val progressBar: ProgressBar,
    val rvChapters: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // With no parent, the root's layout_ attributes from the XML are not applied;
            // setContentView gives the root its own layout params.
            val root = inflater.inflate(R.layout.activity_main, null, false) as LinearLayout
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.ad_view_layout),
                root.findViewById(R.id.et_search),
                root.findViewById(R.id.progress_bar),
                root.findViewById(R.id.rv_chapters)
            )
        }
    }
}
