package com.valdetra.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log

object ActivityUtils {
    private const val TAG = "ActivityUtils"

    /** Starts the activity as a new task; false, logged, when there is none. */
    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent): Boolean = try {
        context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        Log.w(TAG, "no activity for $intent", e)
        false
    }

    /** Starts the package's launch activity; false, logged, when it has none. */
    fun startActivitySafely(context: Context, packageName: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            Log.w(TAG, "no launch activity in $packageName")
            return false
        }
        return startActivitySafely(context, intent)
    }
}
