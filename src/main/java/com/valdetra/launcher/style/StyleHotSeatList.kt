/*
 * Shows an editable grid of pinned launcher apps, backed by a list of component names saved
 * through Settings. Stored names are resolved into AppMetaData by the launcher model, a shared
 * empty placeholder is appended while the grid has room, and the result is rendered through
 * NodeAdapter as CustomItem nodes. Tapping the placeholder opens an app picker that pins a new
 * app, and long-pressing a pinned app asks for confirmation and then unpins it. Each edit updates
 * mCommonApps, saves it and rebuilds the adapter from mCustomItems, while skin changes force a
 * full rebind so the placeholder icon follows the active skin.
 */
package com.valdetra.launcher.style

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.Settings
import com.valdetra.launcher.SkinHelper
import com.valdetra.launcher.apps.AppMetaData
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

class StyleHotSeatList : BaseFragment(R.layout.auto_style_host_applist ), SkinHelper.SkinListener  {
    private var mHotSeatList: RecyclerView? = null
    /**
     * Lazy because requireContext only works once the fragment is attached; it is first touched in
     * onViewCreated.
     */
    private val mSettings by lazy { Settings(requireContext()) }
    /**
     * A mutable copy of the stored component names; edits change this list first and are then
     * saved with setCommonApps.
     */
    private val mCommonApps by lazy { ArrayList(mSettings.getCommonApps()) }
    lateinit var mCustomItems: MutableList<AppMetaData>
    private val mAdapter = NodeAdapter(true)
     val mSkinCore  by lazy {  SkinCore.skinCore()  }
    /**
     * Pairs the skin key icon_style_empty with the bundled R.drawable.icon_style_empty; binding
     * reads it through getResult so the placeholder matches the current skin.
     */
    val skinAttr = object : DrawableSkinAttr("icon_style_empty", R.drawable.icon_style_empty) {
        override fun apply(view: View, result: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(result)
            }
        }
    }
    // Placeholder slot shown when fewer than mHotSeatSize apps are pinned
    val emptyItem by lazy {
        // One lazily built instance serves as every placeholder, and the display name NULL is the
        // marker that bind, click and long-click test for.
        AppMetaData(
            "NULL",
            ComponentName("-", "-"),
            resources.getDrawable(R.drawable.icon_style_empty)
        )
    }
    private val defaultList = arrayListOf (
        ComponentName("com.valdetra.carlink","com.valdetra.carlink.MainActivity"),
        ComponentName("com.valdetra.eq","com.valdetra.eq.activity.MainActivity"),
        ComponentName("com.valdetra.media","com.valdetra.media.MainAct"),
        ComponentName("com.valdetra.gallery","com.valdetra.gallery.GalleryActivity"),
        ComponentName("com.valdetra.filemanager","com.valdetra.filemanager.FileManagerActivity"),
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHotSeatList = requireView().findViewById(R.id.recent_apps_list)
        // mHotSeatSize sizes the grid layout here as well as capping how many entries get a
        // placeholder in getCommonApps.
        mHotSeatList?.layoutManager = JGridLayoutManager(requireContext(), mHotSeatSize)
        mHotSeatList?.adapter = mAdapter
        // On first run with nothing stored, seed the five default apps; being fewer than
        // mHotSeatSize, they leave room for the empty slot.
        if (mCommonApps.size == 0) {
            defaultList.forEach { mCommonApps.add(it) }
        }
        // This must run before onResume, which reads mCustomItems and would fail if that lateinit
        // list were unset.
        getCommonApps()
        // Registers this fragment for skin callbacks, which are handled by onSkinChangeListener.
        addOnSkinChangeListener(this)
    }


    override fun onResume() {
        super.onResume()
        // Rebuilds the nodes from mCustomItems on every resume, so the grid shows edits made since
        // it was last visible.
        mAdapter.replace(Node.createNodesWithAdapter(mCustomItems, CustomItem::class.java, mAdapter, this))

    }



    inner class CustomItem : Node<AppMetaData>() {
        override fun getViewType(): Int {
            return R.layout.hotseat_app_item
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            // Clears the icon first so a recycled holder with no data, or without an ImageView,
            // keeps no stale icon.
            holder.setImageView(R.id.app_icon, null)
            getData()?.let { app->
                (holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView)?.let {
                    // The placeholder takes its icon from the current skin rather than from
                    // emptyItem.mIcon, which was loaded once from resources.
                    if(app.mDisplayName=="NULL")
                    it.setImageDrawable(skinAttr.getResult(mSkinCore.skinDelegate))
                    else
                    holder.setImageView(R.id.app_icon, app.mIcon)
                }

            }
           
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            getData()?.let {
                // The placeholder opens the app picker, and any other entry runs its launch
                // callback with the tapped view.
                when {
                    it.mDisplayName == "NULL" ->  AppSelectionDialog({ app: AppMetaData ->
                        // Pin the selected app and rebuild the list
                        mCommonApps.add(app.componentName)
                        mSettings.setCommonApps(mCommonApps)
                        // getCommonApps assigns a new list to mCustomItems, so the adapter must be
                        // rebuilt from that list next.
                        getCommonApps()
                        mAdapter.replace(Node.createNodesWithAdapter(mCustomItems, CustomItem::class.java, mAdapter, this@StyleHotSeatList))
                    }).show(
                        requireActivity().supportFragmentManager,
                              "Selection"
                      )

                    else -> it.mLaunchCallback?.accept(holder.itemView)
                }
            }
        }

        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            getData()?.let { app ->
                when {
                    // A long press on the placeholder is consumed without offering removal.
                    app.mDisplayName == "NULL" ->  return true
                }
                // The placeholder's index among the current nodes, or -1 when the grid is full and
                // shows none; it is captured before the dialog opens.
                val emptyPosition = mAdapter.findNode(emptyItem)?.let { mAdapter.getMData().indexOf(it) } ?: -1
                ConfirmDialog {
                    // Unpin the app and bring back the empty slot if the list was full
                    mCustomItems.remove(app)
                    // For example, with eight apps pinned there is no placeholder, so unpinning
                    // one leaves seven apps plus the placeholder; if a placeholder is already
                    // shown, none is added.
                    if (emptyPosition == -1) mCustomItems.add(emptyItem)
                    // The stored names are rebuilt from the remaining items in display order.
                    mCommonApps.clear()
                    mCustomItems.forEach { item -> mCommonApps.add(item.componentName) }
                    mSettings.setCommonApps(mCommonApps)
                    mAdapter.replace(Node.createNodesWithAdapter(mCustomItems, CustomItem::class.java, mAdapter, this@StyleHotSeatList))
                }.show(
                    requireActivity().supportFragmentManager,"Confirm"
                )
            }
            return true
        }
    }

    private fun getCommonApps() {
        // Resolves the stored component names into displayable entries through the launcher model,
        // replacing mCustomItems with a new list.
        mCustomItems = LauncherApplication.getMe().mLauncherModel.getBestApps(
            requireContext(),
            mCommonApps,
        )
        // Append a single "add" slot only while fewer than mHotSeatSize apps are shown.
        if (mCustomItems.size < mHotSeatSize)   mCustomItems.add(emptyItem)
        // When the number shown differs from the number stored, the stored list is rewritten from
        // mCustomItems so the two stay in step.
        if (mCustomItems.size != mCommonApps.size) {
            mCommonApps.clear() 
            mCustomItems.map { it-> mCommonApps.add(it.componentName) }
            mSettings.setCommonApps(mCommonApps)
        }

    }

    override fun onSkinChangeListener() {
        // Rebinds every item so the placeholder reads its skinned icon again.
        mAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Maximum number of slots, also passed to the grid layout in onViewCreated.
         */
        val mHotSeatSize = 8
    }
}
