/*
 * Builds the launcher's home page: a picture-in-picture area, a media card whose contents follow
 * the active audio source, a volume slider, a car picture and shortcut buttons. The media card is
 * reached from three directions: a tab tap goes through onCheckedChanged, a change to the model's
 * appId or the Bluetooth connection schedules checkRunner, and a change to pipWindowShowing runs
 * mObserver, which resizes the card. All three end in showMediaPage. It records the last type in
 * mMediaType, swaps the child fragment in media_widget and re-syncs the tab bar. Fragments come
 * from the mCards cache, and togglePipCard and resizeMediaCard share one animatorSet, so starting
 * either animation cancels the other. The gallery receiver is registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.valdetra.launcher.style

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.SkinHelper
import com.valdetra.launcher.style.media.StyleBtMusicWidget
import com.valdetra.launcher.style.media.StyleMediaWidget
import com.valdetra.launcher.style.media.StyleMusicWidget
import com.valdetra.launcher.style.media.StyleOnlineWidget
import com.valdetra.launcher.style.media.StyleRadioWidget
import com.valdetra.launcher.style.media.content.BtMusicContent
import com.valdetra.launcher.style.media.content.MusicContent
import com.valdetra.launcher.style.media.content.OnlineContent
import com.valdetra.launcher.style.media.content.RadioContent
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.sound.SoundModel
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils
import java.io.File
import net.center.blurview.ShapeBlurView
import syu.base.BaseFragment
import syu.utils.MediaManager

/**
 * The tab bar's check events arrive through onCheckedChanged. showMediaPage detaches this listener
 * while it checks a tab itself, so those programmatic checks never come back here as user choices.
 */
class StyleMain : BaseFragment(R.layout.auto_style_host_main_01),
    RadioGroup.OnCheckedChangeListener, SkinHelper.SkinListener {

    /**
     * Its appId is read to avoid reopening the app that is already active, and it is observed to
     * bring the media page back in line with that app.
     */
    val mainModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(MainModel::class.java)
    }

    /**
     * isCalling blocks every media page switch while true, and changes to isConnected trigger the
     * same re-check as appId changes.
     */
    private val bluetoothModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(BluetoothModel::class.java)
    }

    // 获取 SoundModel 的 ViewModel 实例
    private val soundModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(SoundModel::class.java)
    }

    /**
     * The isHidePip key is read once when the view is created and rewritten on every toggle of the
     * PiP checkbox, so the choice outlives this view.
     */
    private val sharedPreferences by lazy {
        requireContext().getSharedPreferences("CarLauncher", Context.MODE_PRIVATE)
    }

    private var pipShowBtn: CheckBox? = null
    private var soundSeekbar: SeekBar? = null
    private var soundSeekValue: TextView? = null
    private var soundIcon: ImageView? = null
    private var carModelView: ImageView? = null
    private var tabLayout: RadioGroup? = null
    private var btnSet: ImageView? = null
    private var btnAllapps: ImageView? = null

    var pipCard: CardView? = null
    private var mediaCard: CardView? = null
    private var pipAppsBtn: ImageView? = null

    /**
     * Holds one instance per requested name, created lazily by getFragment, so a widget keeps its
     * state when it is hidden and shown again.
     */
    private val mCards: HashMap<String, Fragment> = HashMap()
    /**
     * The fragment currently shown in media_widget. showMediaPage compares its tag with the
     * candidate's to skip redundant transactions.
     */
    private var currentFragment: Fragment? = null
    private val carModelReceiver by lazy { GalleryReceiver() }

    private val mediaFocusManager by lazy {
        MediaManager.createManager(requireContext(), "Media")
    }

    /**
     * A single instance is reused for the whole fragment. It lives in the parent fragment manager
     * under pip_content, not in childFragmentManager.
     */
    private val pipContent = StylePip()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onSkinChangeListener re-applies the skin-dependent car and volume drawables.
        addOnSkinChangeListener(this)

        pipCard = view.findViewById(R.id.pip_app_card)
        mediaCard = view.findViewById(R.id.media_card)
        recentView = view.findViewById(R.id.recent_apps)
        pipAppsBtn = view.findViewById(R.id.pip_apps_button)
        pipShowBtn = view.findViewById(R.id.pip_show)
        btnAllapps = view.findViewById(R.id.btn_allapps)
        btnSet = view.findViewById(R.id.btn_set)


        soundSeekbar = view.findViewById(R.id.auto_style_host_sound_seekbar)
        soundSeekValue = view.findViewById(R.id.auto_style_host_sound_value)
        soundIcon = view.findViewById(R.id.auto_style_host_sound_icon)
        carModelView = view.findViewById(R.id.style_car_model_view)

        // The four blur layers are kept only when the platform property contains the "6318"
        // substring; for any other value they are set to GONE.
        val platform = Utils.getPropForString("sys.fyt.platform", "")
        if (!platform.contains("6318")) {
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_0)?.visibility = View.GONE
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_1)?.visibility = View.GONE
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_2)?.visibility = View.GONE
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_3)?.visibility = View.GONE
        }

        // Only the shared flag is flipped here. The observer registered further down swaps this
        // button's icon when the value arrives.
        pipAppsBtn?.setOnClickListener {
            val show = StyleModel.pipOverlayShowing.value == true
            StyleModel.pipOverlayShowing.postValue(!show)
        }


        tabLayout = view.findViewById(R.id.tab_layout)
        tabLayout?.setOnCheckedChangeListener(this)


        // When the PiP is hidden at startup, pipContent is not added at all. A later check of
        // pipShowBtn adds it through showOrHideFragment instead of showing it.
        if (sharedPreferences.getBoolean("isHidePip", false)) {
            pipAppsBtn?.visibility = View.GONE
            pipShowBtn?.isChecked = false
        } else {
            pipShowBtn?.isChecked = true
            parentFragmentManager.beginTransaction()
                .add(R.id.pip_content, pipContent)
                .commit()
        }

        // Each toggle shows or hides the PiP content together with its apps button and stores the
        // inverse as isHidePip. For example, unchecking writes true, so the next view creation
        // skips adding pipContent.
        pipShowBtn?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showOrHideFragment(R.id.pip_content, pipContent, true)
                pipAppsBtn?.visibility = View.VISIBLE
                sharedPreferences.edit().putBoolean("isHidePip", false).apply()
            } else {
                showOrHideFragment(R.id.pip_content, pipContent, false)
                pipAppsBtn?.visibility = View.GONE
                sharedPreferences.edit().putBoolean("isHidePip", true).apply()
            }
        }

        // Tapping the clock opens the system date and time settings screen by explicit component.
        view.findViewById<View>(R.id.time_widget)?.setOnClickListener {
            val intent = Intent()
            val cn = ComponentName(SETTINGS_PACKAGE_NAME, DATE_SETTINGS_CLASS_NAME)
            intent.setComponent(cn)
            ActivityUtils.startActivitySafely(requireContext(), intent)
        }

        btnAllapps?.setOnClickListener {
            val intent = Intent("com.valdetra.home")
            intent.setComponent(ComponentName("com.valdetra.launcher6", "com.valdetra.launcher.MainActivity"))
            startActivity(intent)
        }

        // The expand button only inverts pipWindowShowing. The resize and page swap follow in
        // mObserver once the posted value is delivered.
        expand = view.findViewById(R.id.media_expand)
        expand?.setOnClickListener {
            val show = StyleModel.pipWindowShowing.value == true
            if (show) {
                StyleModel.pipWindowShowing.postValue(false)
            } else {
                StyleModel.pipWindowShowing.postValue(true)
            }
        }

        // A car picture chosen earlier is stored as a file path in a system property and reloaded
        // on every view creation. If the file is gone, the skin's default image is applied in
        // onSkinChangeListener instead.
        val path = Utils.getPropForString("persist.sys.carinfo.bitmappath", "")
        val picFile = File(path)
        if (picFile.exists()) {
            val bitmap = BitmapFactory.decodeFile(path)
            carModelView?.setImageBitmap(bitmap)
        }
        // The long press opens the gallery app at CAR_LOGO_FOLDER. GalleryReceiver, registered
        // below for the setpic action, is what changes this picture afterward.
        carModelView?.setOnLongClickListener {
            val intent = Intent()
            intent.putExtra("folder", CAR_LOGO_FOLDER)
            intent.setPackage("com.valdetra.gallery")
            intent.action = "com.valdetra.gallery.jumpfolder"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            startActivity(intent)
            true
        }

        // The registration is paired with the unregisterReceiver call in onDestroyView, so each
        // view lifetime holds exactly one registration.
        requireContext().registerReceiver(carModelReceiver, IntentFilter("com.valdetra.gallery.setpic"), Context.RECEIVER_VISIBLE_TO_INSTANT_APPS)

        btnSet?.setOnClickListener {
            ActivityUtils.startActivitySafely(requireContext(), "com.android.settings")
        }

        // 监听音量状态
        soundModel.mCurrentVol.observe(viewLifecycleOwner) { volume ->
            soundSeekbar?.progress = volume
            // Setting progress from the model fires onProgressChanged with fromUser false, which
            // updates the label and icon without sending the volume back to the controller.
            soundSeekValue?.text = volume.toString()
        }

        // Only drags by the user reach soundController.volume. Model-driven updates stop at the
        // label and icon, so they cannot loop back into the model.
        soundSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                soundSeekValue?.text = progress.toString()
                if (fromUser) {
                    AutoManager.requestInstance().soundController?.volume(progress)
                }
                // Volumes 0 to 9 use the "p" icon and 10 and up use the "n" icon. For example,
                // progress 9 shows style_voice_icon_p. onSkinChangeListener applies the same
                // threshold.
                if (progress < 10) {
                    soundIcon?.setImageDrawable(getSkinDrawable("style_voice_icon_p"))
                } else {
                    soundIcon?.setImageDrawable(getSkinDrawable("style_voice_icon_n"))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        StyleModel.pipOverlayShowing.observe(viewLifecycleOwner) {
            if (it) {
                pipAppsBtn?.setImageResource(R.drawable.icon_style_pip_apps_expanded)
            } else {
                pipAppsBtn?.setImageResource(R.drawable.icon_style_pip_apps)
            }
        }

        // The music widget goes into media_widget straight away, before any model-driven sync,
        // unless a call is in progress.
        showDefaultMediaWidget()

        // The observers are attached only once the view reaches the resumed state, so their first
        // delivery happens after the default widget is in place.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // The appId and isConnected observers both cancel a pending checkRunner and repost it
            // 100 ms later, so a burst of changes ends in one showMediaPage pass based on the
            // latest appId.
            mainModel?.let {
                it.appId.observe(viewLifecycleOwner) {
                    mh?.removeCallbacks(checkRunner)
                    mh?.postDelayed(checkRunner, 100)
                }
            }

            bluetoothModel.let {
                it.isConnected().observe(viewLifecycleOwner) {
                    mh?.removeCallbacks(checkRunner)
                    mh?.postDelayed(checkRunner, 100)
                }
            }

            // mObserver is attached 200 ms later and again only while resumed. LiveData hands a
            // new observer the current value, so the card is resized to the existing
            // pipWindowShowing state right away.
            mh?.postDelayed(
                {
                    viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                        StyleModel.pipWindowShowing.observe(viewLifecycleOwner, mObserver)
                    }
                }, 200
            )
        }
    }

    /**
     * The music widget is put in with replace, so whatever was in media_widget is removed, and
     * currentFragment is updated so later swaps start from it.
     */
    private fun showDefaultMediaWidget() {
        if (bluetoothModel?.isCalling()?.value == true) {
            return
        }
        currentFragment = getFragment("StyleMusicWidget")
        childFragmentManager.beginTransaction()
            .replace(R.id.media_widget, currentFragment!!, currentFragment!!.javaClass.simpleName)
            .commit()
    }

    /**
     * Works on the parent fragment manager, which owns pipContent. If the fragment is not added,
     * hiding is a no-op, and showing adds it into the container i.
     */
    private fun showOrHideFragment(i: Int, fragment: Fragment, isShow: Boolean) {
        if (isShow) {
            if (fragment.isAdded) {
                parentFragmentManager.beginTransaction().show(fragment).commit()
            } else {
                parentFragmentManager.beginTransaction().add(i, fragment).commit()
            }
        } else if (fragment.isAdded) {
            parentFragmentManager.beginTransaction().hide(fragment).commit()
        }
    }

    /**
     * These are per-instance properties, not constants. CAR_LOGO_FOLDER is both the folder the
     * gallery opens at and the root GalleryReceiver accepts pictures under.
     */
    val SETTINGS_PACKAGE_NAME: String = "com.android.settings"
    val DATE_SETTINGS_CLASS_NAME: String = "com.android.settings.Settings\$DateTimeSettingsActivity"
    val CAR_LOGO_FOLDER: String = "/mnt/sdcard/portrait_carlogo"

    /**
     * Undoes the registerReceiver call from onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(carModelReceiver)
    }

    /**
     * The tabs map to app ids as follows: music is 8, radio is 1, btav is 3 and fm is 7. Any other
     * id, including -1 after clearCheck, gives 0.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val appId = when (checkedId) {
            R.id.style_media_music -> 8
            R.id.style_media_radio -> 1
            R.id.style_media_btav -> 3
            R.id.style_media_fm -> 7
            else -> 0
        }

        // The app is opened only when it differs from the model's appId. Re-tapping the active tab
        // does not reopen it, but the page is still refreshed below.
        if (appId > 0) {
            val currentAppId = mainModel?.appId?.value
            if (currentAppId == null || currentAppId != appId) {
                AutoManager.requestInstance().openAppId(appId)

                if (mainModel?.appId?.value == 10) {
                    mediaFocusManager?.requestAudioFocus(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN, mListener)
                }
            }
        }

        // Runs even for 0, which falls into showMediaPage's default branch and selects the music
        // page.
        showMediaPage(appId)

    }

    /**
     * Waits for the resumed state by reposting itself every 200 ms, then shows the page for the
     * model's appId, using 0 (the music page) when the appId is unset.
     */
    private val checkRunner: Runnable = object : Runnable {
        override fun run() {
            if (isResumed) {
                val layoutId = mainModel!!.appId.value ?: 0
                showMediaPage(layoutId)
            } else {
                mh?.removeCallbacks(this)
                mh?.postDelayed(this, 200)
            }
        }
    }

    /**
     * An unknown name creates a StyleMusicWidget cached under that name, so it is a separate
     * instance from the one cached as "StyleMusicWidget".
     */
    fun getFragment(name: String): Fragment? {
        if (mCards[name] == null) {
            val fragment = when (name) {
                "StyleOnlineWidget" -> StyleOnlineWidget()
                "StyleRadioWidget" -> StyleRadioWidget()
                "StyleMediaWidget" -> StyleMediaWidget()
                "StyleBtMusicWidget" -> StyleBtMusicWidget()
                "MusicContent" -> MusicContent()
                "RadioContent" -> RadioContent()
                "StyleMusicWidget" -> StyleMusicWidget()
                "BtMusicContent" -> BtMusicContent()
                "OnlineContent" -> OnlineContent()
                else -> StyleMusicWidget()
            }
            mCards[name] = fragment
        }
        return mCards[name]
    }

    internal var expand: ImageView? = null
    internal var recentView: View? = null

    /**
     * Holds the last type passed to showMediaPage, starting at -1, so that mObserver can rebuild
     * the same page after a resize and openIdRunner knows which app to open.
     */
    internal var mMediaType = -1
    /**
     * When show is true, the card goes from the expanded height to the normal height and
     * recentView ends VISIBLE. When show is false, the reverse happens and recentView ends GONE.
     * The page for mMediaType is rebuilt as soon as the animation starts.
     */
    internal val mObserver = Observer<Boolean> { show ->
        resizeMediaCard(if (show) View.GONE else View.VISIBLE) { vis, ok ->
            if (ok) {
                recentView?.visibility = vis
                if (show) {
                    expand?.setImageResource(R.drawable.icon_style_media_expand)
                } else {
                    expand?.setImageResource(R.drawable.icon_style_media_closed)
                }
            } else {
                showMediaPage(mMediaType,false)
            }
        }
    }

    /**
     * Shared by togglePipCard and resizeMediaCard, so only one of their animations runs at a time.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Animates pipCard's width between 0 and auto_style_host_pip_width over 500 ms, collapsing a
     * visible card and expanding a hidden one. The callback receives the final visibility.
     */
    fun togglePipCard(callback: (Int) -> Unit) {
        if (pipCard == null) {
            return
        }
        // Cancelling an Android Animator also delivers onAnimationEnd, and this listener does not
        // track cancellation, so an interrupted toggle still applies its final visibility and
        // calls back.
        if (animatorSet != null) {
            animatorSet?.cancel()
        }
        animatorSet = AnimatorSet()
        val w: Float = requireContext().resources.getDimension(R.dimen.auto_style_host_pip_width)
        val visibility = pipCard!!.visibility
        val start: Float
        val param: ValueAnimator
        // The direction is fixed by the visibility captured here, not by the card's current width.
        // For example, a VISIBLE card animates from w to 0 and ends GONE.
        if (visibility == View.VISIBLE) {
            start = w
            param = ValueAnimator.ofFloat(w, 0f)
        } else {
            start = 0f
            param = ValueAnimator.ofFloat(0f, w)
        }
        param.addUpdateListener {
            val layoutParam: ViewGroup.LayoutParams = pipCard!!.layoutParams
            layoutParam.width = (it.animatedValue as Float).toInt()
            val parent = pipCard?.parent
            (parent as? ViewGroup)?.updateViewLayout(pipCard, layoutParam)
        }
        animatorSet?.play(param)
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(a: Animator) {}

            // A hidden card has to be visible before its width grows, or the expansion would not
            // be drawn.
            override fun onAnimationStart(a: Animator) {
                if (visibility != View.VISIBLE) {
                    pipCard?.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(a: Animator) {
                val result = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
                pipCard?.visibility = result
                callback(result)
            }

            override fun onAnimationCancel(a: Animator) {}
        })
        // A collapse (start equals w, which is greater than 0) uses the stronger deceleration
        // factor 2, and an expansion uses the default factor.
        animatorSet?.interpolator =
            if (start > 0) DecelerateInterpolator(2f) else DecelerateInterpolator()
        animatorSet?.duration = 500
        animatorSet?.start()
    }

    /**
     * Animates mediaCard's height over 300 ms. VISIBLE means growing from the normal height to the
     * expanded height, and any other value means shrinking back. The callback gets (INVISIBLE,
     * false) at start and the opposite of vis with true at the end.
     */
    private fun resizeMediaCard(vis: Int, callback: (Int, Boolean) -> Unit) {
        if (mediaCard == null) {
            return
        }
        if (animatorSet != null) {
            animatorSet?.cancel()
        }
        animatorSet = null
        animatorSet = AnimatorSet()
        val height: Float = requireContext().resources.getDimension(R.dimen.auto_style_host_widget_height)
        val expandHeight: Float =
            requireContext().resources.getDimension(R.dimen.auto_style_host_widget_expand_height)

        // The defaults describe shrinking from expandHeight to height. VISIBLE swaps the two
        // values.
        var start = expandHeight
        var end = height

        if(vis == View.VISIBLE){
            start = height
            end = expandHeight
        }

        // A card already at the target height returns before any callback. recentView, the expand
        // icon and the media page then keep their current state, and animatorSet is left as a
        // fresh unstarted set.
        if(mediaCard!!.height == end.toInt())return

        val param = ValueAnimator.ofFloat(start, end)
        param.addUpdateListener {
            val layoutParam: ViewGroup.LayoutParams = mediaCard!!.layoutParams
            layoutParam.height = (it.animatedValue as Float).toInt()
            val parent = mediaCard?.parent
            (parent as? ViewGroup)?.updateViewLayout(mediaCard, layoutParam)
        }
        animatorSet?.play(param)
        animatorSet?.addListener(object : Animator.AnimatorListener {
            // Cancelling still delivers onAnimationEnd. This flag keeps an interrupted resize from
            // reporting a final visibility that never took effect.
            private var isCancel = false
            override fun onAnimationRepeat(a: Animator) {}
            override fun onAnimationEnd(a: Animator) {
                if (isCancel) {
                    return
                }
                if (vis == View.VISIBLE) {
                    callback(View.GONE, true)
                } else {
                    callback(View.VISIBLE, true)
                }
            }

            override fun onAnimationCancel(a: Animator) {
                isCancel = true
            }

            // mObserver treats this false flag as the signal to rebuild the media page, so the
            // content swap happens while the card is moving.
            override fun onAnimationStart(a: Animator) {
                callback(View.INVISIBLE, false)
            }
        })
        animatorSet?.interpolator = if (start > 0) DecelerateInterpolator(2f) else DecelerateInterpolator()
        animatorSet?.duration = 300
        animatorSet?.start()
    }


    /**
     * Opens mMediaType's app only for positive types that differ from the model's appId. It runs
     * only from showMediaPage's isCheck path, after a 200 ms debounce.
     */
    private val openIdRunner: Runnable = Runnable {
        val currentAppId = mainModel?.appId?.value
        if ((currentAppId == null || currentAppId != mMediaType) && mMediaType > 0) {
            AutoManager.requestInstance().openAppId(mMediaType)
        }
    }

    /**
     * Chooses the fragment for the type: the compact widget while pipWindowShowing is true, and
     * the full content page while it is false. It then updates the expand button, mMediaType and
     * the tab bar, and swaps fragments only when the choice changed.
     */
    internal fun showMediaPage(mediaType: Int,isCheck:Boolean = false) {
        if (bluetoothModel?.isCalling()?.value == true) {
            return
        }
        // An unset pipWindowShowing leaves no fragment to swap, but the expand button, mMediaType
        // and the tab bar are still updated below.
        val new: Fragment?
        if (StyleModel.pipWindowShowing.value == null) {
            new = null
        } else if (StyleModel.pipWindowShowing.value == true) {
            new = when (mediaType) {
                7 -> getFragment("StyleOnlineWidget")
                3 -> getFragment("StyleBtMusicWidget")
                1 -> getFragment("StyleRadioWidget")
                10 -> getFragment("StyleMediaWidget")
                else -> getFragment("StyleMusicWidget")
            }
        } else {
            new = when (mediaType) {
                7 -> getFragment("OnlineContent")
                3 -> getFragment("BtMusicContent")
                1 -> getFragment("RadioContent")
                // Type 10 has no content page, so it switches the window flag to true and uses the
                // compact widget. The posted flag then reaches mObserver, which resizes the card.
                10 -> {
                    StyleModel.pipWindowShowing.postValue(true)
                    getFragment("StyleMediaWidget")
                }

                else -> getFragment("MusicContent")
            }
        }
        // Type 10 has no alternate layout, so the expand button is hidden for it.
        if (mediaType == 10) {
            expand?.visibility = View.GONE
        } else {
            expand?.visibility = View.VISIBLE
        }
        mMediaType = mediaType

        // On the tab path, the app is not opened directly. openIdRunner is rescheduled, so rapid
        // calls result in one openAppId.
        if (isCheck) {
            mh?.removeCallbacks(openIdRunner)
            mh?.postDelayed(openIdRunner, 200)
        } else {
            val checkId: Int? = when (mediaType) {
                7 -> R.id.style_media_fm
                3 -> R.id.style_media_btav
                1 -> R.id.style_media_radio
                10 -> null
                else -> R.id.style_media_music
            }

            // The tab bar is changed only when the target tab differs from the checked one, or
            // when type 10 needs every tab cleared. For example, type 3 with music checked ends
            // with only btav checked.
            tabLayout?.let {
                val oldId = it.checkedRadioButtonId
                if (checkId == null || oldId != checkId) {
                    // Without detaching the listener, clearCheck and setting isChecked would call
                    // onCheckedChanged, which could call openAppId and showMediaPage again.
                    it.setOnCheckedChangeListener(null)
                    it.clearCheck()
                    if (checkId != null) {
                        it.findViewById<RadioButton?>(checkId)?.isChecked = true
                    }
                    it.setOnCheckedChangeListener(this)
                }
            }
        }

        // Tags are the class simple names given when fragments are added. A fragment that was
        // never added has a null tag, so it always counts as a change.
        if (new != null && currentFragment?.tag != new.tag) {
            if (currentFragment == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.media_widget, new, new.javaClass.simpleName).show(new).commit()
            } else {
                changeFragment(currentFragment!!, new)
            }
            currentFragment = new
        }
    }

    /**
     * Membership in childFragmentManager decides between add and show, so a cached fragment is
     * added only once and only hidden afterward.
     */
    private fun changeFragment(from: Fragment, to: Fragment) {
        val beginTransaction = childFragmentManager.beginTransaction()
        if (childFragmentManager.fragments.contains(from)) {
            beginTransaction.hide(from)
        }
        if (!childFragmentManager.fragments.contains(to)) {
            beginTransaction.add(R.id.media_widget, to, to.javaClass.simpleName)
        }
        beginTransaction.show(to).commit()
    }

    /**
     * Takes a picture path from the pic_path extra and applies it as the car image. It also saves
     * the path to the system property, so the next view creation and skin change see it.
     */
    inner class GalleryReceiver : BroadcastReceiver() {
        var path: String = ""
        override fun onReceive(context: Context?, intent: Intent) {
            val extras = intent.extras ?: return
            // Intents without extras or without pic_path are ignored. The path field is set before
            // the folder check, so it also keeps a path that was then rejected.
            if (null != extras.getString("pic_path")) {
                path = extras.getString("pic_path", "")
                // Only a picture inside the car-logo folder the gallery is opened at is taken.
                if (!File(path).canonicalPath.startsWith(File(CAR_LOGO_FOLDER).canonicalPath + File.separator)) return
                // The property is written before the existence check, so a path under the folder
                // is stored even if its file does not exist yet.
                Utils.writeSystemProperties("persist.sys.carinfo.bitmappath", path)
                val picFile = File(path)
                if (picFile.exists()) {
                    val bitmap = BitmapFactory.decodeFile(path)
                    carModelView?.setImageBitmap(bitmap)
                }
            }
        }

    }

    private val mListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
        }
    }

    /**
     * Re-applies skin drawables after a skin change. The car image is replaced only when no custom
     * picture file exists, so a chosen picture survives.
     */
    override fun onSkinChangeListener() {
        val path = Utils.getPropForString("persist.sys.carinfo.bitmappath", "")
        val picFile = File(path)
        if (!picFile.exists()) {
            val drawable = getSkinDrawable("style_car_model")
            carModelView?.setImageDrawable(drawable)
        }

        // Nothing changes until the model has a volume value. Otherwise the same 10-step threshold
        // as the seek bar picks the icon.
        val value = soundModel.mCurrentVol.value
        if (value != null) {
            if (value < 10) {
                soundIcon?.setImageDrawable(getSkinDrawable("style_voice_icon_p"))
            } else {
                soundIcon?.setImageDrawable(getSkinDrawable("style_voice_icon_n"))
            }
        }
    }
}
