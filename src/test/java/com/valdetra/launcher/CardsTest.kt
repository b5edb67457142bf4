/*
 * Drives the home screen's media card through its tabs, the car's current source, the expand
 * button and a phone call, then checks the volume bar in both directions. Each step clicks a view
 * or changes car state and then idles the main looper so posted work runs. It then asks which
 * fragment is the visible child with the media widget id. The fixture resets car state before each
 * test, so the order of steps matters only within a test.
 */
package com.valdetra.launcher

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valdetra.launcher.style.media.StyleBtMusicWidget
import com.valdetra.launcher.style.media.StyleMediaWidget
import com.valdetra.launcher.style.media.StyleRadioWidget
import com.valdetra.launcher.style.media.content.BtMusicContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CardsTest : HomeFixture() {
    /**
     * single throws unless exactly one visible child has the media widget id, so a stale widget
     * left showing beside the new one also fails.
     */
    private fun shownMedia(): Fragment =
        main.childFragmentManager.fragments.single { it.id == R.id.media_widget && !it.isHidden }

    @Test
    fun mediaCardFollowsTabsCarSourceExpandAndCalls() {
        start()
        view<RadioButton>(R.id.style_media_radio).performClick()
        idle()
        // Tapping the radio tab changes the car's app id to 1, not just the view.
        assertEquals(1, car.appId.value)
        assertTrue(shownMedia() is StyleRadioWidget)

        // Source 3 selects the Bluetooth tab and widget, so the link also runs from car to tabs.
        car.openAppId(3)
        idle()
        assertTrue(view<RadioButton>(R.id.style_media_btav).isChecked)
        assertTrue(shownMedia() is StyleBtMusicWidget)

        // Expanding swaps in the full Bluetooth content and hides the recent apps row; a second
        // tap restores both.
        view<ImageView>(R.id.media_expand).performClick()
        idle()
        assertTrue(shownMedia() is BtMusicContent)
        assertEquals(View.GONE, view<View>(R.id.recent_apps).visibility)
        view<ImageView>(R.id.media_expand).performClick()
        idle()
        assertTrue(shownMedia() is StyleBtMusicWidget)
        assertEquals(View.VISIBLE, view<View>(R.id.recent_apps).visibility)

        // An app id with no tab falls back to the generic media widget, which offers no expand
        // button.
        car.openAppId(10)
        idle()
        assertTrue(shownMedia() is StyleMediaWidget)
        assertEquals(View.GONE, view<View>(R.id.media_expand).visibility)

        // During a call, neither a tab tap nor a source change replaces the generic widget.
        car.calling.value = true
        view<RadioButton>(R.id.style_media_radio).performClick()
        car.openAppId(3)
        idle()
        assertTrue(shownMedia() is StyleMediaWidget)
    }

    @Test
    fun volumeBarSetsAndFollowsCarVolume() {
        start()
        val bar = view<SeekBar>(R.id.auto_style_host_sound_seekbar)
        // Before any change the bar shows 15, the car volume left by the fixture's reset.
        assertEquals(15, bar.progress)
        // One right key step moves the bar from 15 to 16 and writes 16 to the car.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        idle()
        assertEquals(16, car.volume.value)
        assertEquals("16", view<TextView>(R.id.auto_style_host_sound_value).text)

        // A volume set on the car side, here 5, moves the bar, label and icon back.
        car.soundController!!.volume(5)
        idle()
        assertEquals(5, bar.progress)
        assertEquals("5", view<TextView>(R.id.auto_style_host_sound_value).text)
        assertEquals(R.drawable.style_voice_icon_p,
            shadowOf(view<ImageView>(R.id.auto_style_host_sound_icon).drawable).createdFromResId)
    }
}
