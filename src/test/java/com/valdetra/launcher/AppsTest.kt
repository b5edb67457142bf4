/*
 * Robolectric tests of the all-apps pages, the recent-apps grid and the hot seat, driving the real
 * activity through clicks, package broadcasts and new intents. Page counts rest on 18 apps a page,
 * counting the launcher's own entry, labelled Launcher.
 */
package com.valdetra.launcher

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.style.StyleApps
import com.valdetra.launcher.style.StyleHotSeatList
import com.valdetra.launcher.style.StyleRecentAppList
import android.content.ComponentName
import org.junit.Assert.assertTrue
import com.valdetra.launcher.views.Indicator
import com.valdetra.launcher.views.PageApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppsTest : HomeFixture() {
    /**
     * Taps the all-apps button, then feeds the intent that tap started back as a new intent, which
     * is how showPage gets the all-apps action.
     */
    private fun openAllApps(): StyleApps {
        start()
        view<ImageView>(R.id.btn_allapps).performClick()
        controller.newIntent(nextStarted())
        idle()
        return openedApps()
    }

    /**
     * single() checks that exactly one apps page is open.
     */
    private fun openedApps() = activity.supportFragmentManager.fragments.filterIsInstance<StyleApps>().single()

    @Test
    fun allAppsListsAlphabeticalPagesAndLaunches() {
        // Labels run against package order: package app18 gets "App 01", so sorting by label
        // reverses the install order.
        for (i in 1..18) install("com.example.app%02d".format(i), "App %02d".format(19 - i))
        install("com.example.system", "Zulu system", system = true)
        val apps = openAllApps()
        val pager = view<ViewPager2>(R.id.all_apps_layout)
        val indicator = view<Indicator>(R.id.indicator)
        // 18 apps, the system app and the launcher itself: two pages of 3 × 6
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(2, indicator.childCount)
        // The first page holds the 18 sorted App labels; Launcher and Zulu system sort after them
        // onto page two.
        assertEquals((1..18).map { "App %02d".format(it) }, shownNames(0))

        pager.currentItem = 1
        idle()
        assertEquals(true, indicator.getChildAt(1).isSelected)
        val page2 = apps.mAdapter!!.pages[1].recyclerView!!
        assertEquals(listOf("Launcher", "Zulu system"), shownNames(1))

        // A long press on the system app starts nothing, while on a normal app it starts an
        // uninstall.
        page2.getChildAt(1).performLongClick()
        assertNull(nextStarted())
        page2.getChildAt(0).performClick()
        assertEquals("com.valdetra.launcher6", nextStarted()!!.component!!.packageName)

        pager.currentItem = 0
        idle()
        // The first app by label is App 01, which belongs to com.example.app18.
        apps.mAdapter!!.pages[0].recyclerView!!.getChildAt(0).performLongClick()
        val delete = nextStarted()!!
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals(Uri.parse("package:com.example.app18"), delete.data)

        // Back pops the entry showPage put on the back stack, removing the apps page and showing
        // the home again.
        activity.onBackPressed()
        idle()
        assertTrue(home.isVisible)
        assertTrue(activity.supportFragmentManager.fragments.none { it is StyleApps })
    }

    @Test
    fun installingPastPageBoundaryAddsPage() {
        for (i in 1..16) install("com.example.app%02d".format(i), "App %02d".format(i))
        openAllApps()
        val pager = view<ViewPager2>(R.id.all_apps_layout)
        assertEquals(1, pager.adapter!!.itemCount)
        // 17 entries fit one page; two more make 19, and one broadcast is enough because the model
        // re-queries every launchable app.
        install("com.example.new1", "App 17")
        install("com.example.new2", "App 18")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new2")))
        idle()
        assertEquals(2, view<Indicator>(R.id.indicator).childCount)
        pager.currentItem = 1
        idle()
        // The pager's inner RecyclerView counts pages, so 2 here is the page count.
        assertEquals(2, (pager.getChildAt(0) as RecyclerView).layoutManager!!.itemCount)
        assertEquals(listOf("Launcher"), shownNames(1))

        // HOME pressed while the launcher is in front returns to its home page.
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        idle()
        assertTrue(home.isVisible)
    }

    /** Names on the page the pager holds at that position. */
    private fun shownNames(position: Int): List<String> {
        // "f" plus the position is the tag ViewPager2's fragment adapter gives its page fragments.
        val list = (activity.supportFragmentManager.findFragmentByTag("f$position") as PageApps).recyclerView!!
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.app_name).text.toString() }
    }

    @Test
    fun uninstallingBelowPageBoundaryAndReinstallingKeepsPagesRight() {
        val installed = (1..22).map { install("com.example.app%02d".format(it), "App %02d".format(it)) }
        openAllApps()
        val pager = view<ViewPager2>(R.id.all_apps_layout)
        pager.currentItem = 1
        idle()
        // 22 apps and the launcher, then seven uninstalled one by one: 16 left on one page.
        val pm = shadowOf(app.packageManager)
        for (cn in installed.takeLast(7)) {
            pm.removeActivity(cn)
            pm.removePackage(cn.packageName)
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:${cn.packageName}")))
            idle()
        }
        assertEquals(1, view<Indicator>(R.id.indicator).childCount)
        assertEquals((1..15).map { "App %02d".format(it) } + "Launcher", shownNames(0))

        // Reinstalls app16 to app20 with labels from the last two package digits; 20 apps and the
        // launcher make 21 entries, so page two gets App 19, App 20 and Launcher.
        for (cn in installed.subList(15, 20)) {
            install(cn.packageName, "App " + cn.packageName.takeLast(2))
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:${cn.packageName}")))
            idle()
        }
        assertEquals(2, view<Indicator>(R.id.indicator).childCount)
        pager.currentItem = 1
        idle()
        assertEquals((1..18).map { "App %02d".format(it) }, shownNames(0))
        assertEquals(listOf("App 19", "App 20", "Launcher"), shownNames(1))
    }

    @Test
    fun pagesMadeAgainAfterSwipingAwayAndBackStillGetUpdates() {
        // 60 apps and the launcher make 61 entries, four pages, so item 3 is the last page.
        for (i in 1..60) install("com.example.app%02d".format(i), "App %02d".format(i))
        openAllApps()
        val pager = view<ViewPager2>(R.id.all_apps_layout)
        // Swiping to the last page and back is meant to have the first page rebuilt; App 00,
        // sorting first, must still reach it.
        pager.currentItem = 3
        idle()
        pager.currentItem = 0
        idle()
        install("com.example.app00", "App 00")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app00")))
        idle()
        assertEquals((0..17).map { "App %02d".format(it) }, shownNames(0))
    }

    @Test
    fun recentAppsShowNewestFirstAndLaunch() {
        for (name in listOf("a", "b", "c", "d", "e", "f")) install("com.example.$name", name.uppercase())
        start()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        // Trace: the second a moves a to the end, leaving b c a unknown d e f; newest first that
        // is f e d unknown a c b, unknown has no launchable app, and the list stops at five,
        // giving F E D A C.
        for ((i, name) in listOf("a", "b", "c", "a", "unknown", "d", "e", "f").withIndex()) {
            usage.addEvent("com.example.$name", now - 10_000 + i, UsageEvents.Event.ACTIVITY_RESUMED)
        }
        // Pausing and resuming is what the test relies on to refresh the recent grid.
        controller.pause().resume()
        idle()
        val grid = child<StyleRecentAppList>(main).requireView().findViewById<RecyclerView>(R.id.recent_apps_list)
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.app_name).text }
        assertEquals(listOf("F", "E", "D", "A", "C"), names)
        // Index 1 is E, so its launch intent names com.example.e's activity.
        grid.getChildAt(1).performClick()
        assertEquals(ComponentName("com.example.e", "com.example.e.Main"), nextStarted()!!.component)
    }

    private fun dock(): RecyclerView = child<StyleHotSeatList>(home).requireView().findViewById(R.id.recent_apps_list)

    private fun dockApps() = (dock().adapter as syu.recyclerview.NodeAdapter).mData.map {
        (it.data as com.valdetra.launcher.apps.AppMetaData).mDisplayName
    }

    @Test
    fun hotSeatPinsKeepsUnpinsAndLaunches() {
        install("com.valdetra.carlink", "Carlink", cls = "com.valdetra.carlink.MainActivity")
        install("com.valdetra.eq", "EQ", cls = "com.valdetra.eq.activity.MainActivity")
        install("com.valdetra.media", "Media", cls = "com.valdetra.media.MainAct")
        install("com.valdetra.gallery", "Gallery", cls = "com.valdetra.gallery.GalleryActivity")
        install("com.example.maps", "Maps")
        start()
        // The file manager, the fifth default, is not installed.
        assertEquals(listOf("Carlink", "EQ", "Media", "Gallery", "NULL"), dockApps())

        // Tapping the add slot opens the picker; the chosen app takes the slot and a new add slot
        // follows.
        dock().getChildAt(4).performClick()
        idle()
        pick("Maps")
        assertEquals(listOf("Carlink", "EQ", "Media", "Gallery", "Maps", "NULL"), dockApps())
        // Surviving a restart shows the pins are stored, not only held in memory.
        restart()
        assertEquals(listOf("Carlink", "EQ", "Media", "Gallery", "Maps", "NULL"), dockApps())

        // A long press on EQ asks for confirmation, and OK removes it.
        dock().getChildAt(1).performLongClick()
        idle()
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Carlink", "Media", "Gallery", "Maps", "NULL"), dockApps())

        dock().getChildAt(3).performClick()
        assertEquals(ComponentName("com.example.maps", "com.example.maps.Main"), nextStarted()!!.component)
    }

    @Test
    fun unpinningFromFullHotSeatBringsAddSlotBack() {
        val apps = (1..8).map { install("com.example.p$it", "P$it") }
        // Eight pins fill the hot seat, so no add slot is shown.
        Settings(app).setCommonApps(apps)
        start()
        assertEquals((1..8).map { "P$it" }, dockApps())
        dock().getChildAt(0).performLongClick()
        idle()
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals((2..8).map { "P$it" } + "NULL", dockApps())
        // The stored list includes the add slot's own "-/-" component after the remaining pins.
        assertEquals(apps.drop(1) + ComponentName("-", "-"), Settings(app).getCommonApps())
    }
}
