/*
 * Inflates activity_read_section once and looks up twelve child views by id, so the read screen
 * can reach them as typed fields; only inflate can build one, as the constructor is private.
 */
package com.bratavan.apps.book.common.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bratavan.apps.book.common.R

/**
 * View binding of activity_read_section, written by hand as no view-binding generator runs in this
 * build.
 */
class ActivityReadSectionBinding private constructor(
    val root: LinearLayout,
    val swipeContainer: SwipeRefreshLayout,
    val ivBookIcon: ImageView,
    val progressBar: ProgressBar,
    val btnBackToSection: Button,
    val btnBack: Button,
    val btnNext: Button,
    val ivBackSection: ImageView,
    val ivMinus: ImageView,
    val ivPlus: ImageView,
    val tvZoomPercent: TextView,
    val tvTitle: TextView,
    val adViewLayout: RelativeLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityReadSectionBinding {
            // The layout's root element must be a LinearLayout, or this cast throws
            // ClassCastException.
            val root = inflater.inflate(R.layout.activity_read_section, null, false) as LinearLayout
            // The order must match the constructor: three Buttons, four ImageViews and two
            // TextViews share types, so a swapped lookup still compiles and binds the wrong view.
            return ActivityReadSectionBinding(
                root,
                root.findViewById(R.id.swipe_container),
                root.findViewById(R.id.iv_book_icon),
                root.findViewById(R.id.progress_bar),
                root.findViewById(R.id.btn_back_to_section),
                root.findViewById(R.id.btn_back),
                root.findViewById(R.id.btn_next),
                root.findViewById(R.id.iv_back_section),
                root.findViewById(R.id.iv_minus),
                root.findViewById(R.id.iv_plus),
                root.findViewById(R.id.tv_zoom_percent),
                root.findViewById(R.id.tv_title),
                root.findViewById(R.id.ad_view_layout)
            )
        }
    }
}
