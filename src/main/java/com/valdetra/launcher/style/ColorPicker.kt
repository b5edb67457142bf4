/*
 * A dialog listing colour names from a string array and mapping a tap to the colour at the same
 * index.
 */
package com.valdetra.launcher.style

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.R

/** The vehicle colours; a pick becomes AppViewModel.mVehicleColor and goes to the callback. */
class ColorPicker(private val callback: (Int) -> Unit) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.vehicle_color_title)
            .setItems(R.array.vehicle_color_names) { _, which ->
                AppViewModel.getViewModel().mVehicleColor.value = COLORS[which]
                callback(COLORS[which])
            }
            .create()

    companion object {
        /** In the order of R.array.vehicle_color_names. */
        private val COLORS = intArrayOf(Color.WHITE, Color.BLACK, Color.RED, Color.BLUE, Color.GRAY)
    }
}
