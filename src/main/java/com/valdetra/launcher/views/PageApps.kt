/*
 * Shows a list of app metadata as a grid of icon-and-name cells, one node per entry, in a shared
 * node adapter. The list passed in is copied at construction. onViewCreated finds the recycler
 * view, gives it a JGridLayoutManager with the chosen column count, and fills the adapter.
 * onChanged rebuilds every node from a new list. Each AppItem binds its app's name and icon, runs
 * the app's launch callback on click, and on long press asks the system to uninstall apps that are
 * not system apps.
 */
package com.valdetra.launcher.views

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher.R
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.utils.ActivityUtils

import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

class PageApps(apps: List<AppMetaData>, private val column: Int = 6) :
    BaseFragment(R.layout.auto_style_page_apps) {

    var recyclerView: RecyclerView? = null

    /**
     * Built with the fragment rather than the view, so onChanged can replace nodes even before
     * onViewCreated has attached it.
     */
    var mAdapter = NodeAdapter(true)

    var apps: MutableList<AppMetaData> = apps.toMutableList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.all_apps_one_recycler_view)
        recyclerView?.layoutManager = JGridLayoutManager(context, column)
        recyclerView?.adapter = mAdapter
        mAdapter.replace(Node.createNodesWithAdapter(apps, AppItem::class.java,  mAdapter, this))
    }

    fun onChanged(itemApps: List<AppMetaData>) {
        // Replaces every node with a fresh set built from the given list, kept for a view made again.
        apps = itemApps.toMutableList()
        mAdapter.replace(Node.createNodesWithAdapter(apps, AppItem::class.java,  mAdapter,  this))
    }

    inner class AppItem : Node<AppMetaData>() {
        override fun getViewType(): Int {
            return R.layout.app_item
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            // Resets both fields first so a recycled holder whose node has no data does not keep
            // the previous app's name or icon.
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_name, "")
            data?.let {
                holder.setTextView(R.id.app_name, it.mDisplayName)
                holder.setImageView(R.id.app_icon, it.mIcon)
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            data?.let {
                it.mLaunchCallback?.accept(holder.itemView)
            }
        }

        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            if (data != null) {
                // System apps get no uninstall request but still consume the long press, because
                // true is returned below.
                if (data!!.isSystemApp == false) {
                    val intent = Intent(Intent.ACTION_DELETE)
                    // ACTION_DELETE reads the target package from a "package:<name>" URI.
                    intent.data = Uri.parse("package:${data!!.getComponentName().packageName}")
                    ActivityUtils.startActivitySafely(requireContext(), intent)
                }
                return true
            }
            // Without data, the default long-press handling decides the result.
            return super.onLongClick(holder, position)
        }
    }

}
