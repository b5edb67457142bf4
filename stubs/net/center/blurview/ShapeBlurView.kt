// Stand-in for the blur view library (a renderer that blurs what lies behind it): a plain View.
package net.center.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ShapeBlurView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
