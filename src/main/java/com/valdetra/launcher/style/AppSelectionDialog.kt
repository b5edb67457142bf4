/*
 * Builds a one-shot pick list from a fresh query of the launchable apps, sorted by label.
 */
package com.valdetra.launcher.style

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherConstant
import com.valdetra.launcher.R
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.apps.LauncherUtils

/** Lists the launchable apps (for the PIP card, those it can embed); a tap hands one to the callback. */
class AppSelectionDialog(private val callback: (AppMetaData) -> Unit, private val pip: Boolean = false) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // In PIP mode apps of the launcher's own package are left out; otherwise the filter keeps
        // every app.
        val apps = LauncherApplication.getMe().mLauncherModel.allApps
            .filter { !pip || it.componentName.packageName !in LauncherConstant.pipfilter }
            .sortedWith(LauncherUtils.ALPHABETICAL_COMPARATOR)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_app_title)
            .setItems(apps.map { it.mDisplayName }.toTypedArray()) { _, which -> callback(apps[which]) }
            .create()
    }
}
