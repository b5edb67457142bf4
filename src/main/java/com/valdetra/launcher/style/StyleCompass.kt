/*
 * Hosts a compass that follows the trip manager's bearing, beside a container that switches
 * between a speed record page and a settings page. The view setup attaches the speed page and
 * wires the toggle and record buttons. The trip listener updates the compass and the bearing
 * title. The listener is added in onResume and removed in onPause, so updates arrive only while
 * the fragment is resumed.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.views.CompassView
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.utils.ActivityUtils
import syu.base.BaseFragment

class StyleCompass : BaseFragment(R.layout.auto_style_host_compass) {
    /**
     * Direction names, indexed by 45° sector in the listener.
     */
    val mBearingName by lazy {
        resources.getStringArray(R.array.direction)
    }
    /**
     * Both child pages are created once per fragment and swapped in and out of the same container.
     */
    val settingsFragment = StyleSettings()
    val speedList = StyleSpeedList()
    var isReturnBtn = false // true：当前为设置页面；false：当前为速度记录页面
    var mLatitudeTv: TextView? = null
    var mLongitudeTv: TextView? = null

    val mainModel by lazy { MainModel() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts the title at the first direction name and 0° before any bearing arrives.
        requireView().findViewById<TextView>(R.id.compass_bearing_title).text = "${mBearingName[0]}    0°"

        // 挂载速度记录页面
        // A view made again keeps the page that the child manager still holds.
        if (childFragmentManager.findFragmentById(R.id.setting_container) == null)
            childFragmentManager.beginTransaction().add(R.id.setting_container, speedList).commit()

        view.findViewById<TextView>(R.id.trip_settings_btn)?.setOnClickListener {
            // Each tap flips the flag, relabels the button and replaces one child page with the
            // other in a single transaction.
            isReturnBtn = !isReturnBtn
            if (isReturnBtn) {
                (it as TextView).text = resources.getText(R.string.back_title)
                childFragmentManager.beginTransaction().remove(speedList).add(R.id.setting_container, settingsFragment).commit()
            } else {
                (it as TextView).text = resources.getText(R.string.trip_settings_title)
                childFragmentManager.beginTransaction().remove(settingsFragment).add(R.id.setting_container, speedList).commit()
            }
        }

        view.findViewById<View>(R.id.trip_record_btn)?.setOnClickListener {
            // Opens another app by its package name.
            ActivityUtils.startActivitySafely(requireContext(), "com.valdetra.vehiclehistory")
        }
    }

    /**
     * It calls requireView, which throws when there is no view, so it must be registered only
     * while the view exists, as onResume and onPause arrange.
     */
    val mListener = object : TripManager.SimpleTripListener() {
        override fun onBearingChanged(bearing: Int) {
            requireView()
                .findViewById<CompassView>(R.id.compass_info)
                .let {
                    it.setBearing(bearing)
                }

            var degree = bearing
            // Only one wrap is undone: 370 becomes 10 and -30 becomes 330.
            if (degree >= 360)
                degree -= 360
            else if (degree < 0)
                degree += 360

            // Round to the nearest of the eight 45° sectors
            val num = ((degree + 22.5) / 45).toInt()
            // For 350° the sector is (350 + 22.5) / 45 = 8, and the modulo sends 8 back to index 0
            // when the array holds eight names.
            requireView()
                .findViewById<TextView>(R.id.compass_bearing_title)
                .text = "${mBearingName[num % mBearingName.size]}\n${degree}°"
        }
    }

    override fun onResume() {
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        super.onResume()
    }

    override fun onPause() {
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onPause()
    }
}
