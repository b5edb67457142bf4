/*
 * Draws the current time as five image views, for the hours, the separator and the minutes, using
 * skin drawables. Drawables time_0 to time_9 are the digits and time_10 is the separator.
 * Attaching to a window shows the time at once and registers for tick, time-set and time-zone
 * broadcasts, and detaching unregisters. Each update compares the new "HH:MM" string with the
 * previous one. Only changed digits spin about the X axis before their new image appears. A skin
 * change reloads all eleven drawables and redraws.
 */
package com.valdetra.launcher.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import com.valdetra.launcher.SkinHelper

import java.util.ArrayList
import java.util.Calendar

class TimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),SkinHelper.SkinListener {
    /**
     * Indices 0–9 are digits and index 10 is the separator shown at position 2.
     */
    private val numImages: MutableList<Drawable> = ArrayList()

    /**
     * One view per character of "HH:MM", so a string index maps straight to a view.
     */
    private var itemImageViews: MutableList<ImageView> = ArrayList()

    // Refreshes the displayed time on clock and time zone broadcasts
    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateTime()
        }
    }

    init {
        // Skin changes come back through onSkinChangeListener.
        addOnSkinChangeListener(this)
        orientation = HORIZONTAL
        for (i in 0..10) {
            // The !! throws if the skin lacks any of these drawables.
            this.numImages.add(getSkinDrawable("time_$i")!!)
        }

        for (i in 0..4){
            val imageView = ImageView(context)
            imageView.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            // Slot 2 is the separator, and the other four start at zero to match preTimeString.
            if (i == 2){
                imageView.setImageDrawable(numImages[10])
            } else {
                imageView.setImageDrawable(numImages[0])
            }
            itemImageViews.add(imageView)
            addView(imageView)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.TIME_TICK")
        intentFilter.addAction("android.intent.action.TIME_SET")
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED")
        updateTime()
        // Updating first shows the real time immediately instead of waiting up to a minute for the
        // next tick.
        context?.registerReceiver(timeReceiver, intentFilter)
    }

    /**
     * Matches the zeros set in init. At 09:41 the first update sets the first digit directly and
     * animates the 9, 4 and 1.
     */
    private var preTimeString = "00:00"

    fun updateTime() {
        val is24h = DateFormat.is24HourFormat(context)
        val instance = Calendar.getInstance()
        // HOUR runs 0–11, and 0 shows as 12.
        val hour: Int = if (is24h) instance[Calendar.HOUR_OF_DAY] else instance[Calendar.HOUR].takeIf { it > 0 } ?: 12
        val min: Int = instance[Calendar.MINUTE]

        // Zero padding keeps the string at exactly five characters, so 9:05 becomes "09:05" and
        // every index has a view.
        val hourStr = String.format("%02d", hour)
        val minStr = String.format("%02d", min)

        val timeStr = "$hourStr:$minStr"

        val chars = timeStr.toCharArray()
        chars.forEachIndexed { index, c ->
            if (index == 2){
                itemImageViews[index].setImageDrawable(numImages[10])
            } else {
                // Unchanged digits are set without animation.
                if (preTimeString[index] == c){
                    itemImageViews[index].setImageDrawable(numImages[c.digitToInt()])
                } else {
                    updateDigitWithAnimation(itemImageViews[index], c.digitToInt())
                }
            }
        }

        preTimeString = timeStr
        postInvalidate()
    }

    private fun updateDigitWithAnimation(imageView: ImageView, digit: Int) {
        // Guards numImages against values outside the digit range.
        if (digit < 0 || digit >= 10) return
        imageView.clearAnimation()
        // 设置图片变换动画
        val drawable = numImages[digit]
        val valueAnimator = ValueAnimator()
        // One full turn over 500 ms. The old image spins and is replaced only when the animation
        // ends, at 360°, which looks the same as 0°.
        valueAnimator.setFloatValues(0f, 360f)
        valueAnimator.setDuration(500)
        valueAnimator.setInterpolator(AccelerateInterpolator())
        valueAnimator.addUpdateListener {
            val currentValue = valueAnimator.animatedValue as Float
            imageView.rotationX = currentValue
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                imageView.setImageDrawable(drawable)
            }
        })
        valueAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the registration in onAttachedToWindow.
        context.unregisterReceiver(timeReceiver)
    }

    override fun onSkinChangeListener() {
        // Clearing before reloading keeps the list at exactly indices 0–10.
        this.numImages.clear()
        for (i in 0..10) {
            this.numImages.add(getSkinDrawable("time_$i")!!)
        }
        updateTime()
    }
}
