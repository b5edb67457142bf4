/*
 * Shows trip statistics and an altitude line chart that are fed by the application's TripManager.
 * mListener is registered in onViewCreated and removed in onDestroyView, and its callbacks write
 * straight into TextViews through requireView, so they rely on arriving only while the view
 * exists. initLineChart first gives the chart a flat placeholder series on a 120..320 axis, and
 * each altitude list then replaces that data, shifting the axis down when needed. A one-time
 * layout listener adds the gradient once the chart has a real size, and skin changes recolor the
 * axis labels.
 */
package com.valdetra.launcher.style

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import qin.skin.SkinCore
import syu.base.BaseFragment
import java.util.Locale

class StyleHistoryTrip : BaseFragment(R.layout.auto_style_host_speed), SkinHelper.SkinListener {
    /**
     * Set in onViewCreated; xAxis and yAxis are cached by initLineChart so the listener and the
     * skin callback can adjust them without querying the chart again.
     */
    var mLineChart: LineChart? = null
    var xAxis: XAxis? = null
    var yAxis: YAxis? = null
    /**
     * Loaded once per fragment through the application context, and shared as the fill by the
     * placeholder set and every altitude set.
     */
    val drawable: BitmapDrawable by lazy {
        ContextCompat.getDrawable(LauncherApplication.getMe(), R.drawable.trip_line_fill) as BitmapDrawable
    }
    var max: Float = 0f

    // 读取数据
    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        /**
         * 文本单位：公里/英里
         */
        override fun onUnitChanged(unit: Int) {
            // A unit of 1 selects miles; any other value selects kilometres.
            requireView().findViewById<View>(R.id.style_speed_trip_unit).let { (it as? TextView)?.text = getText(if (unit == 1) R.string.trip_unit_mi else R.string.trip_unit_km) }
        }

        /**
         * 总里程
         */
        override fun onTotalMileageChanged(mileage: Float) {
            // toInt truncates toward zero, so 12.9 shows as "12".
            requireView().findViewById<View>(R.id.style_speed_trip_value).let { (it as? TextView)?.text = String.format(Locale.US, "%d", mileage.toInt()) }
        }

        /**
         * 里程耗时
         */
        override fun onTotalDurationChanged(duration: Long) {
            // The duration is in milliseconds: 5,400,000 gives 1 hour here, and 5,400,000 / 60,000
            // = 90, then 90 % 60 = 30 minutes on the next line.
            requireView().findViewById<View>(R.id.trip_duration_hour).let { (it as? TextView)?.text = String.format("%d", duration / 3600000) }
            requireView().findViewById<View>(R.id.trip_duration_min).let { (it as? TextView)?.text = String.format("%d", duration / 60000 % 60) }
        }

        /**
         * 当前海拔
         */
        override fun onAltitudeChanged(altitude: Double) {
            // Shown with Double.toString, so there is no rounding or locale formatting.
            requireView().findViewById<View>(R.id.trip_height_value).let { (it as? TextView)?.text = altitude.toString() }
        }

        /**
         * 当前坡度
         */
        override fun onSlopeChanged(slope: Float) {
            // Rounded to two decimals, so 3.456 shows as "3.46".
            requireView().findViewById<View>(R.id.trip_slope_value).let { (it as? TextView)?.text = String.format(Locale.US, "%.2f", slope) }
        }

        /**
         * 海拔曲线
         */
        override fun onAltitudeListChanged(list: ArrayList<Int>) {
            // An empty list leaves minAltitude above any axis, so the axis stays.
            var minAltitude = Int.MAX_VALUE
            var maxAltitude = Int.MIN_VALUE
            list.forEach {
                if (minAltitude > it) minAltitude = it
                if (maxAltitude < it) maxAltitude = it
            }
            // 海拔低于纵轴下限时，下移纵轴范围
            yAxis?.let {
                // The axis only ever moves down: a later list whose values are all higher does not
                // raise it again. After a shift, the span is 100 instead of the initial 200.
                if (minAltitude < it.axisMinimum) {
                    minAltitude -= 20
                    // Example: lowest point -45 gives -65, truncated to -60, so the axis becomes
                    // -60..40; lowest point 100 gives 80..180.
                    val axisMin = (minAltitude / 10 * 10).toFloat()
                    it.axisMinimum = axisMin
                    it.axisMaximum = 100 + axisMin
                }
            }

            mLineChart?.let {
                // Reversing puts the last list element at x = 0, and each index becomes the x
                // value: [5, 7, 9] becomes (0,9), (1,7), (2,5).
                val values = list.reversed().mapIndexed{ index, i -> Entry(index.toFloat(),i.toFloat())}
                val set: LineDataSet = LineDataSet(values, "D0")
                set.mode = LineDataSet.Mode.LINEAR // 折线
                set.setDrawValues(false) //不显示数据
                set.setDrawCircleHole(false)
                set.setDrawCircles(false)
                set.fillDrawable = drawable
                set.setDrawFilled(true)
                // This replaces the whole data object, placeholder included; postInvalidate
                // redraws on the UI thread.
                it.data = LineData(set)
                it.postInvalidate()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment so that onSkinChangeListener recolors the axes.
        addOnSkinChangeListener(this)
        // Shows "0.00" until the first mileage callback replaces it.
        requireView().findViewById<View>(R.id.style_speed_trip_value).let { (it as? TextView)?.text = String.format(Locale.US, "%.2f", 0f) }
        mLineChart = view.findViewById(R.id.speed_lineChart)
        initLineChart()
        // Registered last, so callbacks find mLineChart and yAxis already set.
        LauncherApplication.getMe().mTripManager.addOnTripListener(mListener)
    }

    override fun onDestroyView() {
        // Removed before super so that no callback reaches requireView after the view is torn
        // down.
        LauncherApplication.getMe().mTripManager.removeOnTripListener(mListener)
        super.onDestroyView()

    }

    private fun initLineChart() {
        mLineChart?.setBackgroundColor(Color.TRANSPARENT)
        mLineChart?.description?.isEnabled = false
        mLineChart?.setScaleEnabled(false)
        mLineChart?.setTouchEnabled(false)
        mLineChart?.extraBottomOffset =  resources.getDimension(R.dimen.y10)

        xAxis = mLineChart?.xAxis
        xAxis?.setDrawGridLines(false)
        xAxis?.setDrawAxisLine(false)
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.axisLineColor = Color.parseColor("#22989494")
        xAxis?.textColor = curColor
        // Labels use two thirds of the minimum trip text size; the y axis does the same.
        xAxis?.textSize = resources.getDimension(R.dimen.style_host_trip_textsize_min) * 2 / 3

        mLineChart?.axisRight?.isEnabled = false

        yAxis = mLineChart?.getAxisLeft()
        yAxis?.axisMinimum=MIN
        yAxis?.axisMaximum=MAX
        yAxis?.axisLineColor = Color.GRAY
        yAxis?.textColor = curColor
        yAxis?.textSize = resources.getDimension(R.dimen.style_host_trip_textsize_min) * 2 / 3
        // With force set to true, exactly four evenly spaced labels span the axis range.
        yAxis?.setLabelCount(4, true)

        // A flat series at 0 from x 0 to 30 gives the chart data before the first altitude list
        // arrives.
        val values = arrayListOf(Entry(0f, 0f), Entry(30f, 0f))

        val set = LineDataSet(values, "D0")
        set.mode = LineDataSet.Mode.CUBIC_BEZIER
        set.setDrawHighlightIndicators(false)
        set.setDrawValues(false) //不显示数据
        set.setDrawCircleHole(false)
        set.setDrawCircles(false)
        set.fillDrawable = drawable
        // The placeholder line itself is transparent, so only its fill is drawn.
        set.color = Color.TRANSPARENT
        set.setDrawFilled(true)


        // create a data object with the data sets
        mLineChart?.legend?.isEnabled = false
        mLineChart?.data = LineData(set)

        // The chart's content width is known only after layout, so this runs on global layout and
        // returns early while the size is still zero, trying again on a later pass.
        mLineChart?.viewTreeObserver?.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // 用作计算 Chart 渲染数据的准确性
                if(mLineChart == null || mLineChart!!.width <= 0 || mLineChart!!.height <= 0) return

                // A horizontal gradient across the chart's content width, clamped at both ends,
                // set on the chart renderer's paint.
                mLineChart!!.renderer?.paintRender?.shader = LinearGradient(
                    0f,
                    0f,
                    mLineChart!!.contentRect.width(),
                    0f,
                    Color.parseColor("#b300dbde"),
                    Color.parseColor("#b3fc00FF"),
                    Shader.TileMode.CLAMP
                )

                // Recolors only the sets present at this moment; sets built later in
                // onAltitudeListChanged are not touched here.
                val dataSets = mLineChart!!.data.dataSets
                if (dataSets != null) {
                    for (item in dataSets) {
                        if (item is LineDataSet) item.color = ColorTemplate.getHoloBlue()
                    }
                }

                // Removing the listener makes the gradient and recoloring happen once per chart.
                mLineChart!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
    }

    /**
     * Reapplies curColor to both axes and redraws.
     */
    override fun onSkinChangeListener() {
        xAxis?.textColor = curColor
        yAxis?.textColor = curColor
        mLineChart?.postInvalidate()
    }

    /**
     * Reevaluated on each read: white while a skin is in use, black otherwise.
     */
    private val curColor: Int
        get() {
            return if(SkinCore.skinCore().isSkinUsing) Color.WHITE else Color.BLACK
        }

    companion object {
        /**
         * The initial y-axis range, which onAltitudeListChanged can lower.
         */
        const val MIN = 120f
        const val MAX = 320f
        private const val animationDuration: Long = 1000
    }
}
