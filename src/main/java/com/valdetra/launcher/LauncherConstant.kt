package com.valdetra.launcher

object LauncherConstant {
    /** Packages that can't be embedded in the PIP card: the launcher itself. */
    val pipfilter: List<String>
        get() = listOf(LauncherApplication.getMe().packageName)
}
