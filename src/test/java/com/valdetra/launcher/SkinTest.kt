/*
 * Checks that switching skins redraws the clock, car picture, volume icon, first add slot of the
 * dock and the trip chart's axis text. looks collects one colour from each, in that order: one
 * pixel of each image, then the chart's left-axis text colour. The first expected list belongs to
 * the default skin and the second to the skin that SkinCore.switchSkin(true) selects.
 */
package com.valdetra.launcher

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.style.StyleCurrentTrip
import com.valdetra.launcher.style.StyleHotSeatList
import com.valdetra.launcher.views.TimeView
import org.junit.Assert.assertEquals
import org.junit.Test
import qin.skin.SkinCore

class SkinTest : HomeFixture() {
    /** The colour of the placeholder's shape, away from its word. */
    private fun shape(drawable: Drawable) = (drawable as BitmapDrawable).bitmap.getPixel(6, 20)

    private fun looks(): List<Int> {
        // The add slot is the first child of the dock's list inside StyleHotSeatList.
        val addSlot = child<StyleHotSeatList>(home).requireView().findViewById<RecyclerView>(R.id.recent_apps_list)
        return listOf(
            shape((view<TimeView>(R.id.time_widget).getChildAt(0) as ImageView).drawable),
            shape(view<ImageView>(R.id.style_car_model_view).drawable),
            shape(view<ImageView>(R.id.auto_style_host_sound_icon).drawable),
            shape((addSlot.getChildAt(0) as ImageView).drawable),
            child<StyleCurrentTrip>(home).mLineChart!!.axisLeft.textColor,
        )
    }

    @Test
    fun skinSwitchReskinsClockCarVolumeChartsAndAddSlot() {
        start()
        assertEquals(listOf("#303030", "#1565C0", "#2E7D32", "#616161").map(Color::parseColor) + Color.BLACK, looks())
        SkinCore.switchSkin(true)
        // idle lets the reskin posted by the switch run before the colours are read.
        idle()
        assertEquals(listOf("#E0E0E0", "#90CAF9", "#AED581", "#BDBDBD").map(Color::parseColor) + Color.WHITE, looks())
    }
}
