package com.valdetra.launcher

import android.graphics.drawable.Drawable
import java.util.Collections
import java.util.WeakHashMap
import qin.skin.SkinCore

/** Tells the skin's listeners when the skin switches; it holds them weakly. */
object SkinHelper {
    private val listeners: MutableSet<SkinListener> = Collections.newSetFromMap(WeakHashMap())

    init {
        SkinCore.addOnSkinSwitchListener { listeners.toList().forEach { it.onSkinChangeListener() } }
    }

    interface SkinListener {
        fun onSkinChangeListener()

        fun addOnSkinChangeListener(listener: SkinListener) {
            listeners.add(listener)
        }

        /** The current skin's drawable of that name, or null for an unknown name. */
        fun getSkinDrawable(name: String): Drawable? = SkinCore.skinCore().skinDelegate.getDrawable(name)
    }
}
