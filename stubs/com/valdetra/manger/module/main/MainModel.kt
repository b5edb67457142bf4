// Stand-in for the car service client: reports the car's foreground media source.
package com.valdetra.manger.module.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.valdetra.manger.AutoManager

class MainModel : ViewModel() {
    val appId: LiveData<Int> = AutoManager.requestInstance().appId
}
