// Stand-in for the maker's base library: a window an app can be launched into.
package syu.base

import android.content.Intent

interface PipWindow {
    fun launchTask(intent: Intent)
}
