// Stand-in for the head unit's car service client (MCU, radio, Bluetooth, volume), a device: it
// keeps the car's state, which the module ViewModels report.
package com.valdetra.manger

import androidx.lifecycle.MutableLiveData

class AutoManager private constructor() {
    /** The car's foreground media source. */
    val appId = MutableLiveData<Int>()
    val connected = MutableLiveData(false)
    val calling = MutableLiveData(false)
    val volume = MutableLiveData(START_VOLUME)
    val soundController: SoundController? = SoundController()

    /** Switches the car's foreground media source; the car reports it back through appId. */
    fun openAppId(id: Int) {
        appId.postValue(id)
    }

    inner class SoundController {
        fun volume(value: Int) {
            volume.postValue(value.coerceIn(0, MAX_VOLUME))
        }
    }

    companion object {
        const val MAX_VOLUME = 40
        const val START_VOLUME = 15
        private var instance: AutoManager? = null

        @Synchronized
        fun requestInstance(): AutoManager = instance ?: AutoManager().also { instance = it }
    }
}
