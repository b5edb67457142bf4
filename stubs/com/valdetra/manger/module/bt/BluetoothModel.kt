// Stand-in for the car service client: reports the car's Bluetooth phone state.
package com.valdetra.manger.module.bt

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.valdetra.manger.AutoManager

class BluetoothModel : ViewModel() {
    fun isConnected(): LiveData<Boolean> = AutoManager.requestInstance().connected

    fun isCalling(): LiveData<Boolean> = AutoManager.requestInstance().calling
}
