/*
 * A confirmation dialog; only OK runs the callback, while Cancel or dismissing just closes it.
 */
package com.valdetra.launcher.style

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.valdetra.launcher.R

/** Asks whether to remove; OK runs the callback. */
class ConfirmDialog(private val confirmCallback: () -> Unit) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.confirm_remove)
            .setPositiveButton(android.R.string.ok) { _, _ -> confirmCallback() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
