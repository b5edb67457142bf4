/*
 * Tests the picture-in-picture app card: its apps button and overlay list, launching from the list
 * into the card, adding and removing apps by long press, the show box and the no-touch mode.
 * Before each test four launchable apps are installed, and a system property names the nav app as
 * the card's default. Helpers read the list straight from its adapter data, where an empty slot is
 * named NULL. Several checks restart the activity to prove that the list and the show box are
 * kept.
 */
package com.valdetra.launcher

import android.app.AlertDialog
import android.content.ComponentName
import android.os.SystemProperties
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.wm.shell.R.id.overlay_window
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.style.StylePip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import syu.recyclerview.NodeAdapter

class PipTest : HomeFixture() {
    private lateinit var nav: ComponentName

    @Before
    fun installApps() {
        nav = install("com.example.nav", "Nav")
        for (name in listOf("Music", "Phone", "Radio")) install("com.example.${name.lowercase()}", name)
        // The card reads the property when it is made, so it must be set before start.
        SystemProperties.set("persist.launcher.embedded_pkg", "com.example.nav")
    }

    /**
     * single fails if the card is missing or doubled; the show-box test checks for its absence
     * with none instead.
     */
    private val pip: StylePip get() = home.childFragmentManager.fragments.filterIsInstance<StylePip>().single()
    private fun list(): RecyclerView = pip.requireView().findViewById(R.id.pip_apps_list)
    /**
     * Names come from the adapter's data, not from the drawn rows.
     */
    private fun names() = (list().adapter as NodeAdapter).mData.map { (it.data as AppMetaData).mDisplayName }
    /**
     * overlay_window comes from the shell library's resources.
     */
    private fun overlayShown() = pip.requireView().findViewById<View>(overlay_window).isShown

    private fun openList() {
        view<ImageView>(R.id.pip_apps_button).performClick()
        idle()
    }

    @Test
    fun appsButtonOpensListAndTapLaunchesIntoCard() {
        start()
        assertFalse(overlayShown())
        openList()
        assertTrue(overlayShown())
        assertEquals(R.drawable.icon_style_pip_apps_expanded,
            shadowOf(view<ImageView>(R.id.pip_apps_button).drawable).createdFromResId)
        // A fresh list holds the default app and one empty slot.
        assertEquals(listOf("Nav", "NULL"), names())
        openList()
        assertFalse(overlayShown())

        openList()
        // Tapping the empty slot launches nothing and leaves the list open.
        list().getChildAt(1).performClick()
        idle()
        assertTrue(overlayShown())
        // Tapping Nav starts it, the card's task takes its component and the list closes.
        list().getChildAt(0).performClick()
        idle()
        assertEquals(nav, nextStarted()!!.component)
        assertEquals(nav, pip.task!!.component)
        assertFalse(overlayShown())
    }

    private fun addApp(slot: Int, name: String) {
        // A long press on a slot opens a list dialog of installed apps.
        list().getChildAt(slot).performLongClick()
        idle()
        pick(name)
    }

    @Test
    fun longPressesAddUpToFourAndRemoveAllButDefault() {
        start()
        openList()
        list().getChildAt(1).performLongClick()
        idle()
        val offered = (0 until dialog().listView.adapter.count).map { dialog().listView.adapter.getItem(it) }
        // All four installed apps are offered by label in alphabetical order, the default
        // included.
        assertEquals(listOf("Music", "Nav", "Phone", "Radio"), offered)
        pick("Music")
        addApp(2, "Phone")
        addApp(3, "Radio")
        // Each pick fills the slot pressed; after the fourth app no empty slot is left.
        assertEquals(listOf("Nav", "Music", "Phone", "Radio"), names())

        // After a restart the added apps are still there, so they are saved.
        restart()
        openList()
        assertEquals(listOf("Nav", "Music", "Phone", "Radio"), names())
        list().getChildAt(0).performLongClick()
        idle()
        // The default slot opens no dialog; dialog() still returns the earlier, dismissed pick
        // dialog, so it reads as not showing.
        assertFalse(dialog().isShowing)
        list().getChildAt(1).performLongClick()
        idle()
        // Confirming removes Music; the later apps move up and an empty slot returns at the end.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Nav", "Phone", "Radio", "NULL"), names())
    }

    @Test
    fun listOpensAgainAfterCardViewIsMadeAgain() {
        start()
        openList()
        // The list is opened and closed once before the rebuild.
        openList()
        val card = pip
        // Detach and attach destroy and rebuild only the card's view; the fragment object stays.
        card.parentFragmentManager.beginTransaction().detach(card).commitNow()
        card.parentFragmentManager.beginTransaction().attach(card).commitNow()
        openList()
        assertTrue(overlayShown())
        // After the rebuild the button still opens the list with the same content.
        assertEquals(listOf("Nav", "NULL"), names())
    }

    @Test
    fun showBoxHidesCardAcrossRestartAndShowsItAgain() {
        start()
        // Unchecking the box hides the card and its apps button.
        view<CheckBox>(R.id.pip_show).performClick()
        idle()
        assertTrue(pip.isHidden)
        assertEquals(View.GONE, view<View>(R.id.pip_apps_button).visibility)
        restart()
        // After a restart the box stays unchecked and the card is not added at all.
        assertFalse(view<CheckBox>(R.id.pip_show).isChecked)
        assertTrue(home.childFragmentManager.fragments.none { it is StylePip })
        view<CheckBox>(R.id.pip_show).performClick()
        idle()
        assertTrue(pip.isVisible)
        assertEquals(View.VISIBLE, view<View>(R.id.pip_apps_button).visibility)
    }

    @Test
    fun noTouchCardOpensDefaultApp() {
        // Must be set before start; in this mode a tap on the card opens the default app.
        SystemProperties.set("persist.launcher.embedded_not_touch", "true")
        start()
        assertFalse(pip.needTouchEvent())
        pip.requireView().performClick()
        assertEquals(nav, nextStarted()!!.component)
    }
}
