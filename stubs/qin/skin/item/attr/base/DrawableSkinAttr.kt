// Stand-in for the maker's skin library: a view's drawable that follows the skin.
package qin.skin.item.attr.base

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import qin.skin.SkinCore

abstract class DrawableSkinAttr(private val name: String?, @DrawableRes private val resId: Int) {
    constructor(@DrawableRes resId: Int) : this(null, resId)

    /** The skin's drawable of that name, else the resource as the skin has it. */
    fun getResult(delegate: SkinCore.SkinDelegate): Drawable =
        name?.let { delegate.getDrawable(it) } ?: delegate.getDrawable(resId)

    open fun apply(view: View, result: Drawable) {
        if (view is ImageView) view.setImageDrawable(result) else view.background = result
    }
}
