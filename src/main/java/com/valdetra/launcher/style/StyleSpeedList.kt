/*
 * Plots a speed history as a filled line chart and keeps it current as trip data arrives.
 * onViewCreated sets up the chart with a flat placeholder series and registers mListener with the
 * application's TripManager. Each speed list delivered there replaces the chart data, and the
 * y-axis ceiling only ever rises. A one-shot layout listener applies a width-dependent gradient
 * once the chart has a size, and skin changes switch the axis label colour between white and
 * black.
 */
package com.valdetra.launcher.style

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.SkinHelper
import com.valdetra.manger.TripManager
import com.valdetra.utils.BitmapUtils

import java.util.Collections

import qin.skin.SkinCore

import syu.base.BaseFragment

class StyleSpeedList : BaseFragment(R.layout.auto_style_host_speed_list), SkinHelper.SkinListener {

    var mLineChart: LineChart? = null
    var xAxis: XAxis? = null
    var yAxis: YAxis? = null

    /**
     * Built once on first use and shared by every data set: a 100x100 bitmap of a left-to-right
     * gradient multiplied with a top-to-bottom gradient, used to fill the area under the line.
     */
    val drawable by lazy {
        val shader = ComposeShader(
            LinearGradient(0F, 0F, 100F, 0F, Color.parseColor("#B300DBDE"), Color.parseColor("#B3FC00FF"), Shader.TileMode.CLAMP),
            LinearGradient(0F, 0F, 0F, 100F, Color.parseColor("#5800DBDE"), Color.parseColor("#58FC00FF"), Shader.TileMode.CLAMP),
            PorterDuff.Mode.MULTIPLY
        )
        val gradientBitmap: Bitmap = BitmapUtils.createBitmap(100F, 100F, shader)
        BitmapDrawable(gradientBitmap)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addOnSkinChangeListener(this)

        mLineChart = view.findViewById(R.id.trip_lineChart)
        initLineChart()
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
    }

    override fun onDestroy() {
        // Unregisters from the TripManager so it stops calling into this fragment after it is
        // destroyed.
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onDestroy()
    }

    private fun initLineChart() {
        mLineChart?.setBackgroundColor(Color.TRANSPARENT)
        mLineChart?.description?.isEnabled = false
        mLineChart?.setScaleEnabled(false)
        mLineChart?.setTouchEnabled(false)
        mLineChart?.setExtraBottomOffset(resources.getDimension(R.dimen.y10))
        xAxis = mLineChart?.xAxis
        xAxis?.run {
            setDrawGridLines(false)
            setDrawAxisLine(false)
            position = XAxis.XAxisPosition.BOTTOM
            axisLineColor = Color.parseColor("#22989494")
            textColor = getCurColor()
            textSize = resources.getDimension(R.dimen.style_host_trip_textsize_min) * 2 / 3
        }
        mLineChart?.axisRight?.isEnabled = false
        yAxis = mLineChart?.axisLeft
        yAxis?.run {
            axisMinimum = 0f
            // Starting ceiling; onSpeedListChanged can raise it but never lowers it.
            mAxisMaximum = 80f //初始值
            axisLineColor = Color.GRAY//坐标线颜色
            textColor = getCurColor()//坐标字体颜色
            textSize = resources.getDimension(R.dimen.style_host_trip_textsize_min) * 2 / 3//坐标线字体大小
            // Forcing the count places exactly four evenly spaced labels between 0 and the current
            // maximum.
            setLabelCount(4, true)
        }
        // A flat two-point series, so the chart shows an empty baseline from x 0 to 30 until a
        // speed list arrives.
        val yVals = arrayListOf<Entry>(
            Entry(0f, 0f),
            Entry(30f, 0f),
        )
        val lineDataSet = LineDataSet(yVals, "D0").apply {
            setDrawHighlightIndicators(false)
            mode = LineDataSet.Mode.CUBIC_BEZIER//曲线
            setDrawValues(false) //折线图每个点上方不显示数据
            setDrawCircleHole(false)
            setDrawCircles(false)
            //设置外侧涂层
            color = Color.TRANSPARENT
            fillDrawable = drawable
            setDrawFilled(true)

        }

        mLineChart?.legend?.isEnabled = false
        mLineChart?.data = LineData(lineDataSet)
        // Content size is unknown until layout, so the width-based gradient waits for a pass with
        // nonzero size. The listener then removes itself, so it runs only once.
        mLineChart?.viewTreeObserver?.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!(mLineChart != null && mLineChart!!.width > 0 && mLineChart!!.height > 0)) {
                    return
                }
                val paint = mLineChart?.renderer?.paintRender
                paint?.shader =
                    LinearGradient(0F, 0F, mLineChart!!.contentRect.width(), 0F, Color.parseColor("#B300DBDE"), Color.parseColor("#B3FC00FF"), Shader.TileMode.CLAMP)

                // Gives each line data set a visible stroke colour in place of the transparent one
                // set above.
                val iset = mLineChart!!.data.dataSets
                for (set in iset?.iterator() ?: Collections.emptyIterator()) {
                    if (set is LineDataSet) {
                        set.color = ColorTemplate.getHoloBlue()
                    }
                }
                mLineChart!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    val mListener = object : TripManager.SimpleTripListener() {
        override fun onSpeedListChanged(list: ArrayList<Int>) {
            // Each value above the running max sets max to that value plus 10, giving headroom.
            // For [20, 28, 50], max becomes 30, stays 30 at 28, then becomes 60. An empty list
            // leaves max at 0.
            var max = 0
            list.forEach {
                if (max < it) {
                    max = it + 10
                }
            }
            yAxis?.run {
                // The ceiling only grows, so later lower values keep the earlier scale.
                if (max > mAxisMaximum) {
                    mAxisMaximum = max.toFloat()
                }
            }

            // The list is reversed before indexing, so its last element plots at x 0 and its first
            // at the largest x. Each call builds a new data set that replaces the current one.
            mLineChart?.let { lineChart ->
                val values: List<Entry> = list.reversed().mapIndexed { index, i ->
                    Entry(index.toFloat(), i.toFloat())
                }

                val lineDataSet = LineDataSet(values, "D0").apply {
                    mode = LineDataSet.Mode.LINEAR//直线
                    //制作外侧涂层
                    fillDrawable = drawable
                    setDrawFilled(true)
                    setDrawValues(false) //折线图每个点上方不显示数据
                    setDrawCircleHole(false)
                    setDrawCircles(false)
                }
                lineChart.setData(LineData(lineDataSet))
                // postInvalidate queues the redraw, so this works even if the callback runs off
                // the main thread.
                lineChart.postInvalidate()
            }

        }
    }

    /**
     * Axis labels are recoloured in place, and the chart is redrawn to show them.
     */
    override fun onSkinChangeListener() {
        xAxis?.textColor = getCurColor()
        yAxis?.textColor = getCurColor()

        mLineChart?.postInvalidate()
    }

    private fun getCurColor(): Int {
        return if (SkinCore.skinCore().isSkinUsing) Color.WHITE else Color.BLACK
    }
}
