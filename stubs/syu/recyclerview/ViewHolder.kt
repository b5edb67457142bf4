// Stand-in for the maker's recycler view library: a row's views, with setters by view id.
package syu.recyclerview

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setImageView(id: Int, drawable: Drawable?) {
        itemView.findViewById<ImageView>(id)?.setImageDrawable(drawable)
    }

    fun setTextView(id: Int, text: CharSequence) {
        itemView.findViewById<TextView>(id)?.text = text
    }

    fun setTextView(id: Int, @StringRes text: Int) {
        itemView.findViewById<TextView>(id)?.setText(text)
    }
}
