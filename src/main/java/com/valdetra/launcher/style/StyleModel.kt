package com.valdetra.launcher.style

import androidx.lifecycle.MutableLiveData

/** The home's shared card state. */
object StyleModel {
    /** Whether the PIP card's list of embedded apps is open. */
    val pipOverlayShowing = MutableLiveData(false)

    /** Whether the media card is compact; false while it is expanded. */
    val pipWindowShowing = MutableLiveData(true)
}
