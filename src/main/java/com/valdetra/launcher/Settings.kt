/*
 * Stores ordered lists of components as one comma-joined string per preferences key.
 */
package com.valdetra.launcher

import android.content.ComponentName
import android.content.Context

/** Ordered lists of components kept in the app's preferences. */
class Settings(context: Context) {
    private val prefs = context.getSharedPreferences("launcher_settings", Context.MODE_PRIVATE)

    /** The hot seat's apps. */
    fun getCommonApps(): List<ComponentName> = getComponentNames(KEY_COMMON_APPS)

    fun setCommonApps(apps: List<ComponentName>) = setComponentNames(KEY_COMMON_APPS, apps)

    fun getComponentNames(key: String): List<ComponentName> =
        prefs.getString(key, "")!!.split(',').mapNotNull { ComponentName.unflattenFromString(it) }

    fun setComponentNames(key: String, names: List<ComponentName>) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(key, names.joinToString(",") { it.flattenToString() }).apply()
    }

    companion object {
        /** The PIP card's apps. */
        const val KEY_EMBEDDED_APPS_NAME = "embedded_apps"
        private const val KEY_COMMON_APPS = "common_apps"
    }
}
