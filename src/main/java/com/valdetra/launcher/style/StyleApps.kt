/*
 * Shows every launcher app as alphabetically sorted pages in a ViewPager2 with a page indicator.
 * Once its view exists, the fragment registers with the launcher model. Each app-list callback
 * sorts the list, hands a copy to AppsPageAdapter and sets the indicator's total. The adapter cuts
 * the list into row-times-column pages and builds a PageApps fragment for each position. It keeps
 * those fragments in pages so that a later list can be pushed into them through onChanged instead
 * of rebuilding the pager.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherModel
import com.valdetra.launcher.R
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.apps.LauncherUtils
import com.valdetra.launcher.views.Indicator
import com.valdetra.launcher.views.PageApps
import com.valdetra.utils.Utils
import java.util.Collections
import kotlin.math.min
import syu.base.BaseFragment

class StyleApps : BaseFragment(R.layout.auto_style_host_apps), LauncherModel.OnAppsChangedListener {
    private var mAllAppsView: ViewPager2? = null
    var mIndicator: Indicator? = null

    var mAdapter: AppsPageAdapter? = null

    /**
     * With these defaults each page holds 3 × 6 = 18 apps; they are read only when the adapter is
     * built.
     */
    private var mRowNumber = 3
    private var mColumnNumber = 6

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (resources.getBoolean(R.bool.host_has_sidebar).not()) {
            // Without a sidebar, the top padding comes from a system property with a fallback of
            // 60, and the other paddings stay unchanged.
            view.setPadding(view.paddingLeft, Utils.getPropForInt("sys.lsec.status_bar_height", 60), view.paddingRight, view.paddingBottom)
        }

        mAllAppsView = view.findViewById(R.id.all_apps_layout)
        mIndicator = view.findViewById(R.id.indicator)

        mAdapter = AppsPageAdapter(requireActivity(), mRowNumber, mColumnNumber)
        mAllAppsView?.adapter = mAdapter
        // Keeps the indicator's highlighted position on the page the user swiped to.
        mAllAppsView?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mIndicator?.setCurrent(position)
            }
        })

        LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForAllApps(this)
    }

    override fun onDestroy() {
        LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForAllApps(this)
        super.onDestroy()
    }

    override fun onChanged(apps: MutableList<AppMetaData>) {
        // Sorts the caller's list in place, then copies it so that the adapter holds a list of its
        // own.
        Collections.sort(apps, LauncherUtils.ALPHABETICAL_COMPARATOR)

        mAdapter?.list = apps.toMutableList()
        // The total is the page count, not the app count: 20 apps at 18 per page gives 2.
        mAdapter?.itemCount?.let { mIndicator?.setTotal(it) }
    }


    inner class AppsPageAdapter(
        fragmentActivity: FragmentActivity,
        row: Int,
        column: Int
    ) : FragmentStateAdapter(fragmentActivity) {

        val onePageCount = row * column
        var list: MutableList<AppMetaData>? = null
            set(value) {
                // List equality compares contents, so an equal list in the same order triggers no
                // refresh.
                if (field != value) {
                    field = value
                    notifyDataChangedAll()
                }
            }

        override fun getItemCount(): Int {
            if (list.isNullOrEmpty()) return 0

            list?.let {
                // Integer division plus one for a partial page: 20 apps with 18 per page gives 1 +
                // 1 = 2.
                return it.size / onePageCount + if ((it.size % onePageCount) > 0) 1 else 0
            }

            return 0
        }

        val pages = ArrayList<PageApps>()

        override fun createFragment(position: Int): Fragment {
            // Page 1 of 20 apps spans start 18 to end min(36, 20) = 20, so the last page may be
            // short.
            val start = position * onePageCount
            val end = (start + onePageCount).let {
                list?.let { l ->
                    min(it, l.size)
                }
            }

            // The sub-list is a view over the adapter's list, which the setter replaces rather
            // than edits.
            val thisList = requireNotNull(list).subList(start, requireNotNull(end))
            val apps = PageApps(thisList)

            // A page made again after swiping away takes its position's place.
            if (position < pages.size) pages[position] = apps else pages.add(apps)
            return apps
        }

        fun notifyDataChangedAll() {
            // A null or empty list returns before any notification, leaving the pager and pages as
            // they were.
            if (list.isNullOrEmpty()) return

            list?.let { thisList ->
                if (itemCount != pages.size)
                    notifyDataSetChanged()

                // Pages past the shorter list leave the pager, so they leave pages too.
                while (pages.size > itemCount) pages.removeAt(pages.lastIndex)
                for (index in 0..<pages.size) {
                    val start = index * onePageCount
                    val end = (start + onePageCount).let {
                        if (it > thisList.size) thisList.size else it
                    }
                    pages.getOrNull(index)?.onChanged(thisList.subList(start, end))
                }
            }
        }
    }
}
