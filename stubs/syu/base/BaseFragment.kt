// Stand-in for the maker's base library: a Fragment with its layout and a main-thread Handler.
package syu.base

import android.os.Handler
import android.os.Looper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

open class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    val mH: Handler = Handler(Looper.getMainLooper())
    val mh: Handler get() = mH
}
