// Stand-in for the maker's base library: an Application holding one app-wide ViewModelProvider.
package syu.base

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class BaseApp : Application(), ViewModelStoreOwner {
    private val store = ViewModelStore()
    private val provider by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()) }

    override fun getViewModelStore(): ViewModelStore = store

    fun getViewModelProvider(): ViewModelProvider = provider
}
