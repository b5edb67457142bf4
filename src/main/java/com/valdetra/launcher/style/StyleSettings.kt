/*
 * Shows two style options backed by the shared AppViewModel: a checkbox for the trip auto-pager
 * flag, and a button that shows the current vehicle colour. The checkbox reads and writes the
 * mTripAutoPager LiveData. The button observes mVehicleColor, and tapping it opens a colour picker
 * dialog.
 */
package com.valdetra.launcher.style

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton

import androidx.fragment.app.Fragment

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.R
import com.valdetra.utils.BitmapUtils

import syu.base.BaseFragment

class StyleSettings : BaseFragment(R.layout.auto_style_host_info_settings) {

    var fragment: Fragment? = null

    private val appModel: AppViewModel by lazy { AppViewModel.getViewModel() }

    var mVehicleColor: ImageButton? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val autoSlide = view.findViewById<CheckBox>(R.id.style_settings_auto)

        // A null value counts as on, so only an explicit false leaves the box unchecked. Changes
        // are posted, which works from any thread.
        autoSlide?.isChecked = appModel.mTripAutoPager.value != false
        autoSlide?.setOnCheckedChangeListener { _, isChecked ->
            appModel.mTripAutoPager.postValue(isChecked)
        }
        mVehicleColor = view.findViewById(R.id.vehicle_color_tv)

        // Observed against the view lifecycle. Each colour becomes a bitmap sized by the two
        // dimens, filled with that colour and rounded by the card corner radius, then set as the
        // button background.
        appModel.mVehicleColor.observe(viewLifecycleOwner) { color ->
            val width = resources.getDimension(R.dimen.vechicle_color_h)
            val height = resources.getDimension(R.dimen.vechicle_color_v)
            val radius = resources.getDimension(R.dimen.card_layout_cardCornerRadius)
            val bitmap = BitmapUtils.createColorBitmap(width, height, color)
            val bd = BitmapDrawable(BitmapUtils.filletBitmap(bitmap, width, height, radius))
            mVehicleColor?.background = bd

        }

        mVehicleColor?.setOnClickListener {
            showChooseColorDialog()
        }
    }

    fun showChooseColorDialog() {
        ColorPicker { }.show(requireActivity().supportFragmentManager, "Confirm")
    }
}
