/*
 * Acts as the home screen fragment. When the host has no sidebar, it pads its top by a status bar
 * height read from a system property, and a long press opens the wallpaper activity when the host
 * is MainActivity. It hosts a three-page ViewPager2 of current-trip, trip-history and compass
 * cards. A runnable posted on mH moves the pager forward every five seconds; it is started in
 * onViewCreated and removed in onDestroyView.
 */
package com.valdetra.launcher.style

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.manger.module.main.MainModel
import com.valdetra.utils.Utils
import java.util.Calendar
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.BaseFragment

class StyleHome : BaseFragment(R.layout.auto_style_host_home) {

    val mainModel: MainModel by lazy { MainModel() }
    val mSkinCore: SkinCore by lazy { SkinCore.skinCore() }
    val mSkinAttr: DrawableSkinAttr = object : DrawableSkinAttr(R.drawable.icon_style_pip_apps) {}

    //==========================
    // override
    //==========================
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (! resources.getBoolean(R.bool.host_has_sidebar)) {
            // The status bar height comes from a system property, with 60 passed as the fallback
            // argument.
            view. setPadding(view.paddingLeft, Utils.getPropForInt("sys.lsec.status_bar_height", 60), view.paddingRight, view.paddingBottom)
        }
        view.setOnLongClickListener {
            requireActivity()?.let {
                if(it is MainActivity)
                    it.startWallpaperActivity()
            }
            true
        }

        tripPager = view.findViewById<ViewPager2>(R.id.trip_pager)?.apply {
            // Passing this fragment ties the page fragments to its child fragment manager and
            // lifecycle.
            adapter = object : FragmentStateAdapter(this@StyleHome) {
                override fun getItemCount() = 3

                // Position 0 is the current trip, 1 is the history, and any other position shows
                // the compass.
                override fun createFragment(position: Int): Fragment = when (position) {
                    0 -> StyleCurrentTrip()
                    1 -> StyleHistoryTrip()
                    else -> StyleCompass()
                }
            }
        }
        // Starts the loop; the first advance happens after SLIDE_INTERVAL.
        mH.postDelayed(autoSlide, SLIDE_INTERVAL)
    }

    override fun onDestroyView() {
        // Removes any pending advance so the loop stops with the view.
        mH.removeCallbacks(autoSlide)
        super.onDestroyView()
    }

    private var tripPager: ViewPager2? = null

    // Moves the trip pager to its next card every few seconds while the trip settings' auto box is
    // not unchecked.
    private val autoSlide: Runnable = object : Runnable {
        override fun run() {
            tripPager?.let {
                // Comparing with != false means an unset value (null) also lets the pager advance.
                if (AppViewModel.getViewModel().mTripAutoPager.value != false) {
                    // Wraps around: page 2 goes back to 0.
                    it.currentItem = (it.currentItem + 1) % 3
                }
            }
            // Reposts whether or not it advanced, so sliding resumes as soon as the setting allows
            // it again.
            mH.postDelayed(this, SLIDE_INTERVAL)
        }
    }
    override fun onResume() {
        super.onResume()

    }

    var fixTime: Runnable = object :Runnable{
        override fun run() {
            val calendar =  Calendar.getInstance()
            calendar.add(Calendar.MINUTE, 10)  // 加10分钟
            Log.e("Jme3" , " =====>>>> set Time !!!")
            (requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager).setTime(calendar.time.time)
            mH?.removeCallbacks(this)
            mH?.postDelayed(this, 1000 * 10L)
        }
    }

    companion object {
        /**
         * The delay between advances, in milliseconds.
         */
        private const val SLIDE_INTERVAL = 5000L
    }
}
