package com.valdetra.launcher.apps

import java.text.Collator

object LauncherUtils {
    /** By display name, as the user's locale sorts. */
    val ALPHABETICAL_COMPARATOR: Comparator<AppMetaData> =
        Comparator { a, b -> Collator.getInstance().compare(a.mDisplayName, b.mDisplayName) }
}
