/*
 * Makes ARGB_8888 bitmaps of a given size filled with a colour, a shader or a rounded copy of
 * another bitmap; float sizes are cut to whole pixels, so 10.9 becomes 10.
 */
package com.valdetra.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

object BitmapUtils {
    fun createColorBitmap(width: Float, height: Float, color: Int): Bitmap =
        Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** The bitmap in width × height with its corners rounded by radius. */
    fun filletBitmap(bitmap: Bitmap, width: Float, height: Float, radius: Float): Bitmap {
        // Scaling to the target size first lets the clamped shader cover the rounded rect one to
        // one from the origin.
        val scaled = Bitmap.createScaledBitmap(bitmap, width.toInt(), height.toInt(), true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // Pixels outside the rounded corners stay transparent, since a new bitmap starts cleared.
        return createBitmap(width, height) { it.drawRoundRect(0f, 0f, width, height, radius, radius, paint) }
    }

    /** A bitmap filled with the shader. */
    fun createBitmap(width: Float, height: Float, shader: Shader): Bitmap {
        val paint = Paint().apply { this.shader = shader }
        return createBitmap(width, height) { it.drawRect(0f, 0f, width, height, paint) }
    }

    private fun createBitmap(width: Float, height: Float, draw: (Canvas) -> Unit): Bitmap =
        Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
}
