/*
 * Base for the launcher's Robolectric tests. It resets shared car and picture-in-picture state and
 * starts MainActivity through its full lifecycle. Its helpers find views and fragments, install
 * fake launchable apps, run the main looper and read started intents and dialogs. A test must call
 * start (or restart) before touching views, since activity, home and main all read through the
 * controller set there. After each test, any started activity is paused, stopped and destroyed.
 */
package com.valdetra.launcher

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.valdetra.launcher.style.StyleHome
import com.valdetra.launcher.style.StyleMain
import com.valdetra.launcher.style.StyleModel
import com.valdetra.manger.AutoManager
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Starts the launcher as a user would and gives the tests its views, installed apps and the car. */
@RunWith(RobolectricTestRunner::class)
abstract class HomeFixture {
    /**
     * Read fresh on each access, so a test always sees the application Robolectric made for it.
     */
    val app: LauncherApplication get() = RuntimeEnvironment.getApplication() as LauncherApplication
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val car: AutoManager get() = AutoManager.requestInstance()

    /**
     * Car values and StyleModel flags are reached through static calls rather than through the
     * activity, so they are set back to known values before each test launches anything.
     */
    @Before
    fun resetSharedState() {
        car.appId.value = null
        car.calling.value = false
        car.volume.value = AutoManager.START_VOLUME
        StyleModel.pipOverlayShowing.value = false
        StyleModel.pipWindowShowing.value = true
        // Location permission is granted up front so the trip cards get GPS updates without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun finish() {
        // Guards tests that end before start assigns the controller; reading an unset lateinit
        // would throw.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    fun start(): MainActivity {
        // setup runs create, start, post-create, resume and visible; window focus is then given as
        // an opened activity would have it.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
        idle()
        return activity
    }

    fun restart() {
        // The new activity has fresh views, so anything seen afterwards must come from saved
        // settings.
        controller.pause().stop().destroy()
        start()
    }

    /**
     * Robolectric's main looper is paused; idleFor moves its clock forward by millis (default one
     * second) and runs every task due by then, delayed ones included.
     */
    fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Registers a package, its application info and one activity with a MAIN/LAUNCHER filter, so
     * the launcher's app queries find it; the label defaults to the package name and the class to
     * pkg.Main.
     */
    fun install(pkg: String, label: String = pkg, system: Boolean = false, cls: String = "$pkg.Main"): ComponentName {
        val pm = shadowOf(app.packageManager)
        val info = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            if (system) flags = ApplicationInfo.FLAG_SYSTEM
        }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        val cn = ComponentName(pkg, cls)
        // The activity gets the same application info, so its label and system flag match the
        // package's.
        pm.addActivityIfNotPresent(cn).applicationInfo = info
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        return cn
    }

    /**
     * Unchecked cast: asking for the wrong view type fails with ClassCastException where the
     * result is used.
     */
    fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Both are looked up on every call, so after a restart they point at the new fragments.
     */
    val home: StyleHome get() = activity.supportFragmentManager.findFragmentByTag("home") as StyleHome
    val main: StyleMain get() = home.childFragmentManager.findFragmentById(R.id.host_main) as StyleMain

    /**
     * first throws if the parent has no child of that type.
     */
    inline fun <reified T : Fragment> child(parent: Fragment): T =
        parent.childFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * Removes the next started intent from Robolectric's queue, so each call returns a different
     * one; null when none is waiting.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps the list dialog's item with that text. */
    fun pick(text: String) {
        val list: ListView = dialog().listView
        // Items are compared with equals against the string; first throws if none matches.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
        list.performItemClick(list, index, index.toLong())
        idle()
    }
}
