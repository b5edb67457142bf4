// Stand-in for the maker's recycler view library: a grid layout manager.
package syu.recyclerview.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class JGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
