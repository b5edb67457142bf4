// Stand-in for the maker's recycler view library: a vertical list layout manager.
package syu.recyclerview.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class JLinearLayoutManager(context: Context?) : LinearLayoutManager(context)
