/*
 * Hosts the home fragment and, on the all-apps action, stacks the apps page over it on the back
 * stack; a HOME intent while the home is in front pops that page again. The home is added only on
 * a fresh start, since the fragment manager restores it after recreation.
 */
package com.valdetra.launcher

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.valdetra.launcher.style.StyleApps
import com.valdetra.launcher.style.StyleHome
import com.valdetra.utils.ActivityUtils

/** The home launcher: StyleHome, and StyleApps over it for the action com.valdetra.home. */
class MainActivity : FragmentActivity() {
    private var alreadyOnHome = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // commitNow makes the HOME tag findable before showPage runs.
            supportFragmentManager.beginTransaction().add(android.R.id.content, StyleHome(), HOME).commitNow()
            showPage(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showPage(intent)
    }

    private fun showPage(intent: Intent) {
        val fm = supportFragmentManager
        if (intent.action == ACTION_APPS) {
            // An empty back stack means the apps page isn't open, so a repeated all-apps intent
            // adds no second copy.
            if (fm.backStackEntryCount == 0) {
                fm.beginTransaction().hide(fm.findFragmentByTag(HOME)!!)
                    .add(android.R.id.content, StyleApps()).addToBackStack(null).commit()
            }
        } else if (intent.hasCategory(Intent.CATEGORY_HOME) && alreadyOnHome) {
            fm.popBackStack()
        }
    }

    /** Whether the home is in front, as the PIP card's window focus tells. */
    fun setAlreadyOnHome(onHome: Boolean) {
        alreadyOnHome = onHome
    }

    fun startWallpaperActivity() {
        ActivityUtils.startActivitySafely(this, Intent(Intent.ACTION_SET_WALLPAPER))
    }

    companion object {
        private const val HOME = "home"
        private const val ACTION_APPS = "com.valdetra.home"
    }
}
