/*
 * Shows recently used apps in a five-column grid. The fragment registers as the LauncherModel's
 * recent-apps listener when its view is created, asks for a refresh on each resume, and
 * unregisters in onDestroy. Each onChanged call replaces the grid's contents with RecentAppItem
 * nodes.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherModel
import com.valdetra.launcher.R
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.apps.RecentAppItem
import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.layoutmanager.JGridLayoutManager

class StyleRecentAppList : BaseFragment(R.layout.auto_style_host_recent_applist),
    LauncherModel.OnAppsChangedListener {
    private var mRecentAppsList: RecyclerView? = null
    /**
     * Created with the fragment, so a recreated view attaches the same adapter and its current
     * rows.
     */
    private val mAdapter = NodeAdapter(true)

    override fun onChanged(apps: List<AppMetaData>) {
        // The whole list is replaced on each callback, so the grid follows the model's latest
        // recent-apps list.
        mAdapter.replace(Node.createNodes(apps, RecentAppItem::class.java, mAdapter.mData))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecentAppsList = requireView().findViewById(R.id.recent_apps_list)
        mRecentAppsList?.layoutManager = JGridLayoutManager(requireContext(), 5)
        mRecentAppsList?.adapter = mAdapter
        LauncherApplication.getMe().mLauncherModel.registerOnAppsChangedListenerForRecentApps(this)
    }

    override fun onResume() {
        super.onResume()
        // A refresh is requested on every resume; the result comes back through onChanged.
        LauncherApplication.getMe().mLauncherModel.postUpdateRecent()
    }

    override fun onDestroy() {
        LauncherApplication.getMe().mLauncherModel.unregisterOnAppsChangedListenerForRecentApps(
            this
        )
        super.onDestroy()
    }
}
