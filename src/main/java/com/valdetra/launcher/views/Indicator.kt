/*
 * A horizontal row of round dots, one per page, where the current dot is fully opaque and the
 * others faded.
 */
package com.valdetra.launcher.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** A dot a page; the current page's dot is selected. */
class Indicator(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var current = 0

    fun setTotal(total: Int) {
        removeAllViews()
        // 8dp in pixels: at density 2 each dot is 16px with 8px margins on each side.
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(total) {
            addView(View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.DKGRAY)
                }
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
            })
        }
        // Reapplies the remembered index to the new dots; if it is past the new total, no dot is
        // selected.
        setCurrent(current)
    }

    fun setCurrent(index: Int) {
        current = index
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
            getChildAt(i).alpha = if (i == index) 1f else 0.4f
        }
    }
}
