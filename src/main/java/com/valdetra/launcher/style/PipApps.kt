package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.Settings
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.utils.Utils
import syu.recyclerview.Node

/** The PIP card's no-touch mode: the card takes no touch, and a tap opens defLaunchApp(). */
val not_touch: Boolean
    get() = Utils.getPropForString("persist.launcher.embedded_not_touch", "false").toBoolean()

/** The default PIP app's package. */
fun defLaunchApp(): String = Utils.getPropForString("persist.launcher.embedded_pkg", "")

/** The default PIP app's launch activity class, or "" when it has none. */
fun defCalzz(): String =
    LauncherApplication.getMe().packageManager.getLaunchIntentForPackage(defLaunchApp())?.component?.className ?: ""

/** The picked app takes the placeholder's place; a new placeholder follows while there is room. */
fun selectionCallback(pip: StylePip, position: Int): (AppMetaData) -> Unit = { app ->
    pip.mPipItems[position] = app
    if (pip.mPipItems.size < 4) pip.mPipItems.add(pip.emptyItem)
    savePipItems(pip)
}

/** Removes the app; the placeholder comes back when the list was full (index -1). */
fun confirmCallback(pip: StylePip, app: AppMetaData, index: Int): () -> Unit = {
    pip.mPipItems.remove(app)
    if (index == -1) pip.mPipItems.add(pip.emptyItem)
    savePipItems(pip)
}

private fun savePipItems(pip: StylePip) {
    pip.mPipApps.clear()
    pip.mPipItems.forEach { pip.mPipApps.add(it.componentName) }
    pip.mSettings.setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME, pip.mPipApps)
    pip.pipAppsAdapter.replace(
        Node.createNodesWithAdapter(pip.mPipItems, StylePip.PipItem::class.java, pip.pipAppsAdapter, pip)
    )
}
