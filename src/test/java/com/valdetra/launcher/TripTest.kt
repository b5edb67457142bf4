/*
 * Feeds simulated GPS locations to the trip cards and checks the figures, charts, units and
 * compass they show. Each location sets wall-clock and elapsed time together from a minute count,
 * so durations and speeds come out as exact numbers. drive hands the locations to Robolectric's
 * LocationManager and idles so updates reach the cards. showCard turns off automatic paging before
 * choosing a page. The unit is chosen through the trip preferences before start, and one test
 * rebuilds each card's view to show that the card keeps updating.
 */
package com.valdetra.launcher

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.LineChart
import com.valdetra.launcher.style.StyleCompass
import com.valdetra.launcher.style.StyleCurrentTrip
import com.valdetra.launcher.style.StyleHistoryTrip
import com.valdetra.launcher.style.StyleSettings
import com.valdetra.launcher.style.StyleSpeedList
import com.valdetra.launcher.views.CompassView
import com.valdetra.manger.TripManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TripTest : HomeFixture() {
    private val pager get() = view<ViewPager2>(R.id.trip_pager)

    /** A GPS fix on the equator, [minutes] into the drive. */
    private fun fix(latitude: Double, minutes: Long, speed: Float, altitude: Double, bearing: Float = 0f) =
        Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            // Both clocks advance by the same minutes: wall time from a fixed base in
            // milliseconds, elapsed time in nanoseconds (62 minutes is 3,720,000,000,000 ns).
            it.time = 1_700_000_000_000 + minutes * 60_000
            it.elapsedRealtimeNanos = minutes * 60_000_000_000
            it.speed = speed
            it.altitude = altitude
            it.bearing = bearing
        }

    private fun drive(vararg fixes: Location) {
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // simulateLocation passes each location to listeners registered with the service; idle
        // then runs whatever they post.
        fixes.forEach { gps.simulateLocation(it) }
        idle()
    }

    private fun text(card: Fragment, id: Int) = card.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Reads the first data set's y values; !! fails if the chart has not been made.
     */
    private fun chartValues(chart: LineChart?) = chart!!.data.dataSets[0].entries.map { it.y }

    private fun showCard(page: Int) {
        // Automatic paging is turned off first, so the pager is not moved away while idle runs.
        AppViewModel.getViewModel().mTripAutoPager.value = false
        pager.currentItem = page
        idle()
    }

    @Test
    fun currentTripShowsDriveFiguresAndSpeedChart() {
        start()
        // 0.01° of latitude is 1.106 km, driven in 1 h 2 min
        drive(fix(0.0, 0, 10f, 100.0), fix(0.01, 62, 20f, 111.0))
        val card = child<StyleCurrentTrip>(home)
        // 1.106 km, shown to two places.
        assertEquals("1.11", text(card, R.id.trip_value))
        assertEquals("1", text(card, R.id.trip_duration_hour))
        assertEquals("2", text(card, R.id.trip_duration_min))
        // 20 m/s times 3.6 is 72 km/h; the first location's 10 m/s gives 36.
        assertEquals("72", text(card, R.id.max_speed_value))
        // 1.106 km over 62/60 h is about 1.07 km/h, shown as 1.
        assertEquals("1", text(card, R.id.average_speed_value))
        assertEquals("km", text(card, R.id.style_trip_current_unit))
        assertEquals("km/h", text(card, R.id.style_speed_average_unit))
        assertEquals(listOf(72f, 36f), chartValues(card.mLineChart))
    }

    @Test
    fun historyTripShowsTotalsAltitudeSlopeInCarUnit() {
        // Unit 1 is written before start, so the cards come up in miles.
        app.getSharedPreferences("trip", 0).edit().putInt(TripManager.KEY_UNIT, 1).commit()
        start()
        // 0.1° of latitude is ten times the last test's distance: 11.06 km in the same 1 h 2 min.
        drive(fix(0.0, 0, 10f, 100.0), fix(0.1, 62, 20f, 111.0))
        showCard(1)
        val card = child<StyleHistoryTrip>(home)
        // 11.06 km is 6.87 miles
        assertEquals("6", text(card, R.id.style_speed_trip_value))
        assertEquals("mi", text(card, R.id.style_speed_trip_unit))
        assertEquals("1", text(card, R.id.trip_duration_hour))
        assertEquals("2", text(card, R.id.trip_duration_min))
        // 111.0 is the higher and later of the two altitudes, 100 and 111.
        assertEquals("111.0", text(card, R.id.trip_height_value))
        // 0.10 agrees with an 11 m climb over 11.06 km as a percentage, about 0.0995.
        assertEquals("0.10", text(card, R.id.trip_slope_value))
        // The altitude chart lists the later value first.
        assertEquals(listOf(111f, 100f), chartValues(card.mLineChart))
        // The altitude axis moves down to take in the whole curve.
        assertTrue(card.yAxis!!.axisMinimum <= 100f && card.yAxis!!.mAxisMaximum >= 111f)
        // The chosen unit applies to the current trip card too.
        assertEquals("mph", text(child<StyleCurrentTrip>(home), R.id.style_speed_current_unit))
    }

    /** Destroys the card's view while a fix arrives, then makes it again; the card itself stays. */
    private fun recreateView(card: Fragment, fix: Location) {
        // The location is delivered while the card has no view.
        card.parentFragmentManager.beginTransaction().detach(card).commitNow()
        drive(fix)
        card.parentFragmentManager.beginTransaction().attach(card).commitNow()
        idle()
    }

    @Test
    fun tripCardsKeepWorkingWhenTheirViewsAreMadeAgain() {
        start()
        val current = child<StyleCurrentTrip>(home)
        // A later location at 20 m/s still reaches the rebuilt view and shows as a 72 max.
        recreateView(current, fix(0.0, 0, 10f, 100.0))
        drive(fix(0.0, 1, 20f, 100.0))
        assertEquals("72", text(current, R.id.max_speed_value))
        showCard(1)
        val history = child<StyleHistoryTrip>(home)
        recreateView(history, fix(0.0, 2, 20f, 105.0))
        drive(fix(0.0, 3, 20f, 111.0))
        assertEquals("111.0", text(history, R.id.trip_height_value))
        showCard(2)
        val compass = child<StyleCompass>(home)
        recreateView(compass, fix(0.0, 4, 20f, 111.0))
        // After the rebuild the settings container holds one child, not a second copy.
        assertEquals(1, compass.requireView().findViewById<android.view.ViewGroup>(R.id.setting_container).childCount)
    }

    @Test
    fun compassNamesBearingSwapsSettingsAndOpensRecords() {
        start()
        showCard(2)
        val compass = child<StyleCompass>(home)
        // Bearing 90 is named East, and the compass view is turned by the negative bearing.
        drive(fix(0.0, 0, 10f, 0.0, bearing = 90f))
        assertEquals("East\n90°", text(compass, R.id.compass_bearing_title))
        assertEquals(-90f, compass.requireView().findViewById<CompassView>(R.id.compass_info).rotation)
        drive(fix(0.0, 1, 10f, 0.0, bearing = 350f))
        // 350 lies nearest north, so it is named North.
        assertEquals("North\n350°", text(compass, R.id.compass_bearing_title))

        val settingsButton = compass.requireView().findViewById<TextView>(R.id.trip_settings_btn)
        // The button switches between settings and speed list, and its text between Back and
        // Settings.
        settingsButton.performClick()
        idle()
        assertEquals("Back", settingsButton.text)
        assertTrue(child<StyleSettings>(compass).isVisible)
        settingsButton.performClick()
        idle()
        assertEquals("Settings", settingsButton.text)
        assertTrue(child<StyleSpeedList>(compass).isVisible)

        val record = compass.requireView().findViewById<View>(R.id.trip_record_btn)
        record.performClick()
        // Without the vehicle history app, the record button starts nothing.
        assertNull(nextStarted())
        val history = install("com.valdetra.vehiclehistory")
        record.performClick()
        assertEquals(history, nextStarted()!!.component)
    }

    @Test
    fun tripSettingsToggleSlidingAndPickVehicleColour() {
        start()
        // Automatic sliding is on by default: within 5 s the pager moves from page 0 to 1.
        idle(5000)
        assertEquals(1, pager.currentItem)
        pager.currentItem = 2
        idle()
        val compass = child<StyleCompass>(home)
        compass.requireView().findViewById<View>(R.id.trip_settings_btn).performClick()
        idle()
        val auto = compass.requireView().findViewById<CheckBox>(R.id.style_settings_auto)
        assertTrue(auto.isChecked)
        auto.performClick()
        // With sliding off, the pager stays on page 2 through 6 s.
        idle(6000)
        assertEquals(2, pager.currentItem)

        val swatch = compass.requireView().findViewById<View>(R.id.vehicle_color_tv)
        swatch.performClick()
        idle()
        // Picking Red paints the swatch's bitmap red, checked at its centre pixel.
        pick("Red")
        val bitmap = (swatch.background as BitmapDrawable).bitmap
        assertEquals(Color.RED, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))

        // Turned back on, sliding moves from the last page round to page 0 within 5 s.
        auto.performClick()
        idle(5000)
        assertEquals(0, pager.currentItem)
    }
}
