/*
 * Checks the home screen's fixed parts: the cards and dock shown after start, the car picture and
 * its replacement from the gallery, the clock digits, and the actions behind taps and long
 * presses. Pictures are real PNG files whose widths show which one is on screen. The clock is
 * checked by mapping the expected time to digit drawables and comparing resource ids. Time zone
 * changes are made on the JVM default and undone in a finally block.
 */
package com.valdetra.launcher

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.SystemProperties
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.style.StyleHotSeatList
import com.valdetra.launcher.views.TimeView
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : HomeFixture() {
    @Test
    fun homeShowsHostRowDockAndTripPager() {
        start()
        // isShown needs the view and every ancestor visible and attached, so a hidden card fails
        // here.
        for (id in listOf(R.id.pip_app_card, R.id.media_card, R.id.recent_apps, R.id.auto_style_host_sound_seekbar,
                R.id.style_car_model_view, R.id.time_widget, R.id.recent_apps_list)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        assertTrue(child<StyleHotSeatList>(home).isVisible)
        // Three pages; TripTest moves between them as pages 0 to 2.
        assertEquals(3, view<ViewPager2>(R.id.trip_pager).adapter!!.itemCount)
        // A long press on the home background starts the wallpaper picker.
        home.requireView().performLongClick()
        assertEquals(Intent.ACTION_SET_WALLPAPER, nextStarted()!!.action)
    }

    /**
     * Writes a blank bitmap of that size as a PNG temp file, optionally inside folder, and returns
     * its path; only the width is later read back.
     */
    private fun picture(width: Int, height: Int, folder: File? = null): String {
        val file = File.createTempFile("car", ".png", folder).apply { deleteOnExit() }
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun carPictureWidth() = (view<ImageView>(R.id.style_car_model_view).drawable as BitmapDrawable).bitmap.width

    @Test
    fun carPictureFollowsPropertyAndGalleryAndOpensGallery() {
        // Set before start, so the first picture shown (width 7) comes from the property.
        SystemProperties.set("persist.sys.carinfo.bitmappath", picture(7, 5))
        start()
        assertEquals(7, carPictureWidth())
        // mkdirs lets the file go into the car-logo folder, the only place from which the setpic
        // broadcast here is accepted.
        val second = picture(9, 4, File("/mnt/sdcard/portrait_carlogo").apply { mkdirs() })
        app.sendBroadcast(Intent("com.valdetra.gallery.setpic").putExtra("pic_path", second))
        idle()
        assertEquals(9, carPictureWidth())
        // Accepting a picture also writes its path back to the property.
        assertEquals(second, SystemProperties.get("persist.sys.carinfo.bitmappath"))
        // A picture outside the car-logo folder is not taken.
        app.sendBroadcast(Intent("com.valdetra.gallery.setpic").putExtra("pic_path", picture(3, 3)))
        idle()
        assertEquals(9, carPictureWidth())
        assertEquals(second, SystemProperties.get("persist.sys.carinfo.bitmappath"))
        // A path with no file behind it leaves the width-9 picture in place.
        app.sendBroadcast(Intent("com.valdetra.gallery.setpic").putExtra("pic_path", "/no/such.png"))
        idle()
        assertEquals(9, carPictureWidth())

        view<View>(R.id.style_car_model_view).performLongClick()
        val gallery = nextStarted()!!
        assertEquals("com.valdetra.gallery.jumpfolder", gallery.action)
        assertEquals("com.valdetra.gallery", gallery.`package`)
        assertEquals("/mnt/sdcard/portrait_carlogo", gallery.getStringExtra("folder"))
    }

    /**
     * The hour and minute are formatted as two digits each; each digit d maps to drawable time_d
     * and the colon to time_10. In 12-hour mode Calendar.HOUR gives 0 at midnight and noon, which
     * becomes 12, so 00:05 gives time_1, time_2, time_10, time_0, time_5.
     */
    private fun expectedClock(): List<Int> {
        val now = Calendar.getInstance()
        val hour = if (DateFormat.is24HourFormat(app)) now[Calendar.HOUR_OF_DAY] else now[Calendar.HOUR].takeIf { it > 0 } ?: 12
        return "%02d:%02d".format(hour, now[Calendar.MINUTE]).map {
            app.resources.getIdentifier(if (it == ':') "time_10" else "time_$it", "drawable", app.packageName)
        }
    }

    private fun assertClockShowsNow(): List<Int> {
        // The minute can roll over between building the expectation and reading the clock, so the
        // shown ids pass if they match the time before or after.
        val before = expectedClock()
        val clock = view<TimeView>(R.id.time_widget)
        val shown = (0 until clock.childCount).map { shadowOf((clock.getChildAt(it) as ImageView).drawable).createdFromResId }
        assertTrue("$shown", shown == before || shown == expectedClock())
        return shown
    }

    @Test
    fun clockShowsAndFollowsTimeAndOpensDateSettings() {
        start()
        assertClockShowsNow()
        val zone = TimeZone.getDefault()
        try {
            // The new zone's raw offset differs from the current default's (GMT if the old one was
            // nonzero, +05:30 if it was zero), so the shown time must change.
            TimeZone.setDefault(TimeZone.getTimeZone(if (zone.rawOffset == 0) "GMT+05:30" else "GMT"))
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            idle()
            assertClockShowsNow()
            // In 12-hour mode the midnight hour shows as 12.
            android.provider.Settings.System.putString(app.contentResolver, android.provider.Settings.System.TIME_12_24, "12")
            // The offset makes local time midnight: UTC hour 9 gives GMT-9, 15 gives GMT+9 (24,
            // i.e. 0), 0 gives GMT+0. The hour then shows as 12, so the first two drawables are
            // time_1 and time_2.
            val utcHour = Calendar.getInstance(TimeZone.getTimeZone("GMT"))[Calendar.HOUR_OF_DAY]
            TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(if (utcHour <= 12) -utcHour else 24 - utcHour)))
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            idle()
            assertEquals(listOf(R.drawable.time_1, R.drawable.time_2), assertClockShowsNow().take(2))
        } finally {
            TimeZone.setDefault(zone)
        }
        view<View>(R.id.time_widget).performClick()
        assertEquals(ComponentName("com.android.settings", "com.android.settings.Settings\$DateTimeSettingsActivity"),
            nextStarted()!!.component)
    }

    @Test
    fun settingsButtonOpensSystemSettings() {
        start()
        view<View>(R.id.btn_set).performClick()
        // Without a settings app installed, the button starts nothing.
        assertNull(nextStarted())
        // Installed as a system app; the button then opens its launcher activity.
        val settings = install("com.android.settings", "Settings", system = true)
        view<View>(R.id.btn_set).performClick()
        assertEquals(settings, nextStarted()!!.component)
    }
}
