/*
 * Draws a grey ring with a red line from its centre to the top, and turns the whole view to show a
 * bearing.
 */
package com.valdetra.launcher.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/** A dial with its north mark, turned against the car's bearing. */
class CompassView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    fun setBearing(degrees: Int) {
        // Rotating against the bearing keeps the line on north: at bearing 90 the view turns 90
        // degrees anticlockwise, so the line points left.
        rotation = -degrees.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = min(cx, cy) - paint.strokeWidth
        paint.color = Color.GRAY
        canvas.drawCircle(cx, cy, r, paint)
        paint.color = Color.RED
        canvas.drawLine(cx, cy, cx, cy - r, paint)
    }
}
