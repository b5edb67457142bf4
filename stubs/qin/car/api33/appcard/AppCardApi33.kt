// Stand-in for the head unit's embedded-task card. On the head unit another app's task is embedded
// in task_root through the system's window-manager shell, which no machine here has: launching into
// this window starts the app's activity and keeps it as the card's task.
package qin.car.api33.appcard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.android.wm.shell.R
import syu.base.PipWindow

abstract class AppCardApi33 : Fragment(R.layout.app_card_api33), PipWindow {
    var task: Intent? = null
        private set
    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { onFocusChanged(it) }

    /** The layout shown over the card by expandAvailableApps. */
    abstract fun overlayWindow(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutInflater.inflate(overlayWindow(), view.findViewById<ViewGroup>(R.id.overlay_window), true)
        view.findViewById<View>(R.id.task_root).setOnTouchListener { _, _ -> needTouchEvent() }
        view.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
    }

    override fun onDestroyView() {
        view?.viewTreeObserver?.removeOnWindowFocusChangeListener(focusListener)
        super.onDestroyView()
    }

    open fun expandAvailableApps() {
        requireView().findViewById<View>(R.id.overlay_window).visibility = View.VISIBLE
    }

    open fun closeAvailableApps() {
        requireView().findViewById<View>(R.id.overlay_window).visibility = View.GONE
    }

    override fun launchTask(intent: Intent) {
        requireContext().startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        task = intent
    }

    fun removeTask() {
        task = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) onHideWindow() else onShowWindow()
    }

    open fun onShowWindow() {}

    open fun onHideWindow() {}

    open fun onFocusChanged(hasFocus: Boolean) {}

    /** Whether touches on the card go to the embedded task. */
    open fun needTouchEvent(): Boolean = true
}
