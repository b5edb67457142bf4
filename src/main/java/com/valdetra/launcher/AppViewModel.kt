package com.valdetra.launcher

import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppViewModel : ViewModel() {
    /** Whether the trip cards slide by themselves; never set counts as on. */
    val mTripAutoPager = MutableLiveData<Boolean>()
    val mVehicleColor = MutableLiveData(Color.WHITE)

    companion object {
        fun getViewModel(): AppViewModel =
            LauncherApplication.getMe().getViewModelProvider().get(AppViewModel::class.java)
    }
}
