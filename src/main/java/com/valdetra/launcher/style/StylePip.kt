/*
 * Shows a card that hosts a picture-in-picture task, plus an overlay list of apps that can be
 * launched into it. In onViewCreated, getEmbeddedApps turns the saved component names (or the
 * package named by a system property) into AppMetaData items. It adds an "add app" placeholder
 * while there are fewer than four items. StyleModel.pipOverlayShowing drives the overlay: true
 * builds the list on first use and expands it, and false closes it. PipItem rows launch an app
 * into a PipWindow on click, and on long click they open an app picker or ask to remove the app.
 * Showing and hiding the window sets pinned-stack visibility by a reflective call on
 * ActivityManager.
 */
package com.valdetra.launcher.style

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherConstant
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.Settings
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils
import qin.car.api33.appcard.AppCardApi33
import qin.reflex.ReflexMethod
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.PipWindow
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JLinearLayoutManager

class StylePip : AppCardApi33() {
    /**
     * Set by getEmbeddedApps during onViewCreated, and read when the overlay list is first built;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mPipItems: MutableList<AppMetaData>

    /**
     * Lazy on the fragment, not the view, so one adapter instance is reused when a recreated view
     * builds its RecyclerView again.
     */
    val pipAppsAdapter: NodeAdapter by lazy {
        NodeAdapter(true).apply {
            mTag = this@StylePip
        }
    }

    private var pipAppsRecyclerView: RecyclerView? = null

    val mSettings: Settings by lazy { Settings(requireContext()) }

    // Placeholder entry shown in the list to let the user add an app
    val emptyItem by lazy {
        // The "NULL" display name is the marker PipItem checks to treat a row as the add slot
        // instead of a real app.
        AppMetaData(
            "NULL",
            ComponentName("-","-"),
            resources.getDrawable(R.drawable.icon_style_empty),
            )
    }

    private val sharedPreferences by lazy {
        requireContext().getSharedPreferences(
            "CarLauncher",
            Context.MODE_PRIVATE
        )
    }

    /**
     * If the fragment has no context at first access, the lazy caches null and reflective calls
     * then get a null target.
     */
    val activityManager: ActivityManager? by lazy {
        context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    }

    /**
     * Saved names keep their order. If none are saved and the property names a package with a
     * launch activity, the list starts with that one component; an empty property or no launch
     * intent leaves it empty.
     */
    val mPipApps: ArrayList<ComponentName> by lazy {
        ArrayList<ComponentName>(mSettings.getComponentNames(Settings.KEY_EMBEDDED_APPS_NAME)).let {
            if (it.isEmpty()) {
                // Nothing saved yet: fall back to the package configured by the system property
                val embeddedPackage = Utils.getPropForString("persist.launcher.embedded_pkg", "")
                if (embeddedPackage.length > 0) {
                    LauncherApplication.getMe().packageManager
                        .getLaunchIntentForPackage(embeddedPackage)
                        ?.let { intent ->
                            intent.component?.let { component ->
                                it.add(component)
                            }
                        }
                }
            }
            it
        }
    }

    val mSkinCore: SkinCore by lazy {
        SkinCore()
    }

    var taskRoot: ViewGroup? = null

    /**
     * One shared instance serves every placeholder row, so rows remove it from their icon before
     * rebinding.
     */
    val skinAttr: DrawableSkinAttr = run {
        object : DrawableSkinAttr(R.drawable.icon_style_empty) {}
    }

    private val isNoTouch by lazy {
        not_touch
    }

    private val launcherModel by lazy {
        LauncherApplication.getMe().mLauncherModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        taskRoot = view.findViewById(com.android.wm.shell.R.id.task_root)
        // A view made again has a list of its own to build.
        pipAppsRecyclerView = null
        // mPipItems is set here before the observer is registered, because a true value leads
        // expandAvailableApps to read it.
        getEmbeddedApps()
        StyleModel.pipOverlayShowing.observe(viewLifecycleOwner) {
            if (it) {
                expandAvailableApps()
            } else {
                closeAvailableApps()
            }
        }
        // With isNoTouch, a tap on the card starts the defLaunchApp() target.
        if (isNoTouch) view.setOnClickListener {
            ActivityUtils.startActivitySafely(
                requireContext(),
                defLaunchApp()
            )
        }
    }

    override fun overlayWindow(): Int {
        return R.layout.auto_style_host_pip_overlay
    }

    override fun expandAvailableApps() {
        super.expandAvailableApps()
        // The list is built once per view. Later calls only expand the overlay through super.
        if (pipAppsRecyclerView == null) {
            pipAppsRecyclerView = requireView().findViewById<RecyclerView>(R.id.pip_apps_list)?.also {
                it.layoutManager = JLinearLayoutManager(requireContext())
            }
            pipAppsRecyclerView?.adapter = pipAppsAdapter
            // Rows that leave the window drop their skin binding, so mSkinCore stops repainting
            // recycled icons with the placeholder image.
            pipAppsAdapter.setOnDetachedListener(object : NodeAdapter.OnItemOnDetachedListener {
                override fun onItemDetached(holder: RecyclerView.ViewHolder) {
                    val icon = holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView
                    icon?.let { mSkinCore.removeSkinAttr(icon, skinAttr) }
                }
            })

            pipAppsRecyclerView?.apply {
                addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                    setDrawable(ColorDrawable(resources.getColor(R.color.space_white, null)))
                })
            }

            // Each AppMetaData becomes a PipItem node, and the placeholder, when present, becomes
            // the add row.
            pipAppsAdapter.replace(
                Node.createNodesWithAdapter(
                    mPipItems,
                    PipItem::class.java,
                    pipAppsAdapter,
                    this@StylePip
                )
            )

            // A touch on the overlay posts false, which closes the list through the observer;
            // returning false leaves the touch unconsumed.
            requireView().findViewById<View>(com.android.wm.shell.R.id.overlay_window).setOnTouchListener { _, _ ->
                StyleModel.pipOverlayShowing.postValue(false)
                false
            }

        }
    }

    inner class PipItem : Node<AppMetaData>() {
        override fun getViewType(): Int {
            return R.layout.pip_item_layout
        }

        /**
         * Icon and title are cleared first so a recycled holder shows nothing stale when data is
         * null. The skin binding is also removed, since the holder may have been the add row
         * before.
         */
        override fun onBindViewHolder(holder: ViewHolder) {
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_title, "")
            data?.let { bean ->
                val icon = holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView
                icon?.let {
                    mSkinCore.removeSkinAttr(icon, skinAttr)
                    if (bean.mDisplayName == "NULL") {
                        holder.setTextView(R.id.app_title, R.string.add_title)
                        // The placeholder icon is taken from the current skin and registered, so a
                        // skin change repaints it.
                        icon.setImageDrawable(skinAttr.getResult(mSkinCore.getSkinDelegate()))
                        mSkinCore.addSkinAttr(icon, skinAttr)
                    } else {
                        holder.setImageView(R.id.app_icon, bean.mIcon)
                        holder.setTextView(R.id.app_title, bean.mDisplayName)
                    }
                }
            }
        }

        /**
         * Taps on the placeholder do nothing. For a real app, the callback gets the PipWindow tag
         * and then the overlay is closed; a tag of another type is ignored.
         */
        override fun onClick(holder: RecyclerView.ViewHolder, position: Int, tag: Any) {
            data?.let {
                if (it.mDisplayName.equals("NULL"))
                    return
                val window = tag as? PipWindow
                window?.let {
                    data?.mPipLaunchCallback?.accept(window)
                    StyleModel.pipOverlayShowing.postValue(false)
                }
            }
        }

        /**
         * A long press on the placeholder opens AppSelectionDialog for this row's position. For a
         * real app, the default launch app is protected. With an empty class, any component in
         * launchPackage is protected; otherwise only the exact launchPackage/launchClass component
         * is.
         */
        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            data?.let {
                if (it.mDisplayName.equals("NULL"))
                    AppSelectionDialog(
                        selectionCallback(this@StylePip, position), true
                    ).show(
                        requireActivity().supportFragmentManager, "Selection"
                    )
                else if (it.mDisplayName.equals("NULL"))
                    return true
                else {
                    val launchPackage = defLaunchApp()
                    val launchClass = defCalzz()
                    // The default launch app cannot be removed
                    if (if (launchClass.isEmpty()) it.componentName.packageName == launchPackage
                        else it.componentName == ComponentName(launchPackage, launchClass))
                        return true

                    // The index stays -1 when the adapter has no placeholder row (four apps
                    // already listed); it goes to the confirm callback together with the item.
                    var index = -1
                    pipAppsAdapter.findNode(
                        emptyItem
                    )?.let { node ->
                        index = pipAppsAdapter.mData.indexOf(node)
                    }

                    ConfirmDialog(
                        confirmCallback = confirmCallback(this@StylePip, it, index)
                    ).show(
                        requireActivity().supportFragmentManager, "Confirm"
                    )
                }
            }
            // The long press is consumed in every branch.
            return true
        }
    }

    /**
     * checkLastApps resolves the saved names with the pip filter. Example: two saved names that
     * both resolve give three items with the placeholder against two names. The sizes differ, so
     * mPipApps is rebuilt from the items' component names without duplicates, including the
     * placeholder's "-"/"-", and saved. Four resolved from four saved means no placeholder and no
     * write.
     */
    private fun getEmbeddedApps() {

        launcherModel.checkLastApps(
            mPipApps,
            LauncherConstant.pipfilter
        ).let { mPipItems = it }
        if (mPipItems.size < 4) mPipItems.add(emptyItem)
        if (mPipItems.size != mPipApps.size) {
            mPipApps.clear()
            mPipItems.map {
                if (!mPipApps.contains(it.componentName)) mPipApps.add(it.componentName)
            }
            mSettings.setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME, mPipApps)
        }

    }

    /**
     * Only a MainActivity host is told whether the home screen has focus.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        if (requireActivity()?.let { it is MainActivity } == true) {
            (requireActivity() as MainActivity).setAlreadyOnHome(hasFocus)
        }
    }

    override fun onHideWindow() {
        super.onHideWindow()
        // setPinnedStackVisible is looked up by name, so the call relies on ActivityManager
        // exposing that method at runtime.
        ReflexMethod<Unit>("setPinnedStackVisible").target(activityManager)
            .params(false)
            .call()
    }

    override fun onShowWindow() {
        super.onShowWindow()
        ReflexMethod<Unit>("setPinnedStackVisible").target(activityManager)
            .params(true)
            .call()
    }

    fun exitPip() {
        // The task is removed first, and then the pinned stack is hidden, using a freshly fetched
        // ActivityManager instead of the cached one.
        removeTask()
        (context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).apply {
            syu.reflex.ReflexMethod<Unit>("setPinnedStackVisible").target(this)
                .params(false)
                .call()
        }
    }

    override fun needTouchEvent(): Boolean {
        // With isNoTouch the card reports that it does not need touch events; otherwise it uses
        // the superclass answer.
        return if (isNoTouch) false
        else super.needTouchEvent()
    }

}
