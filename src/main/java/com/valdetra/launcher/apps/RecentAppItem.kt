/*
 * A grid node showing one app's icon and label; a tap runs the app's launch callback with the
 * tapped view.
 */
package com.valdetra.launcher.apps

import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.R
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

/** One app of the recent-apps grid. */
class RecentAppItem : Node<AppMetaData>() {
    override fun getViewType(): Int = R.layout.app_item

    override fun onBindViewHolder(holder: ViewHolder) {
        // With no data bound, the label falls back to empty and a click starts nothing.
        holder.setImageView(R.id.app_icon, data?.mIcon)
        holder.setTextView(R.id.app_name, data?.mDisplayName ?: "")
    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.mLaunchCallback?.accept(holder.itemView)
    }
}
