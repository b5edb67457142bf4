// Stand-in for the car service client: reports the car's volume.
package com.valdetra.manger.module.sound

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.valdetra.manger.AutoManager

class SoundModel : ViewModel() {
    val mCurrentVol: LiveData<Int> = AutoManager.requestInstance().volume
}
