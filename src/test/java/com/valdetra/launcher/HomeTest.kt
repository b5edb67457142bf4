package com.valdetra.launcher

import android.view.View
import android.widget.SeekBar
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.style.StyleHotSeatList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : HomeFixture() {
    @Test
    fun homeShowsHostRowDockAndTripPager() {
        start()
        for (id in listOf(R.id.pip_app_card, R.id.media_card, R.id.recent_apps, R.id.auto_style_host_sound_seekbar,
                R.id.style_car_model_view, R.id.time_widget, R.id.recent_apps_list)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        assertTrue(child<StyleHotSeatList>(home).isVisible)
        assertEquals(3, view<ViewPager2>(R.id.trip_pager).adapter!!.itemCount)
    }
}
