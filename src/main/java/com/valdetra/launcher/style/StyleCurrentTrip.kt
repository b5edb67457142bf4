/*
 * Shows the current trip's distance, duration, maximum and average speed and a speed line chart,
 * and switches the unit labels between two units. onViewCreated registers mListener with the
 * application's TripManager and onDestroyView removes it, so the callbacks, which look up views
 * through requireView(), only run while a view exists. Each callback writes one reading into its
 * TextView, and onSpeedListChanged replaces the chart data. The chart first shows a flat
 * placeholder; a one-shot layout listener then adds a horizontal gradient once the chart has a
 * size. onSkinChangeListener and getCurColor switch the axis label colour between white and black.
 */
package com.valdetra.launcher.style

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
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

class StyleCurrentTrip : BaseFragment(R.layout.auto_style_host_trip),SkinHelper.SkinListener {

    companion object {
        private const val animationDuration = 1000L
    }

    var mLineChart: LineChart? = null

    var xAxis: XAxis? = null

    var yAxis: YAxis? = null

    /**
     * Built lazily once, then reused as the fill for the placeholder data set and for every data
     * set made in onSpeedListChanged.
     */
    val drawable: BitmapDrawable by lazy {
        //曲线下方的纵向渐变填充
        val bitmap = Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.shader = LinearGradient(0f, 0f, 0f, 100f,
            Color.parseColor("#B300DBDE"), Color.TRANSPARENT, Shader.TileMode.CLAMP)
        Canvas(bitmap).drawRect(0f, 0f, 1f, 100f, paint)
        BitmapDrawable(LauncherApplication.getMe().resources, bitmap)
    }

    /**
     * The fragment is passed to addOnSkinChangeListener before any other setup, so axis colours
     * can follow skin changes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        addOnSkinChangeListener(this)
        super.onViewCreated(view, savedInstanceState)

        mLineChart = view.findViewById(R.id.trip_lineChart)
        initLineChart()

        LauncherApplication.getMe().mTripManager.addOnTripListener(mListener)
    }

    override fun onDestroyView() {
        // Removed before super so no trip callback reaches requireView() after the view is gone.
        LauncherApplication.getMe().mTripManager.removeOnTripListener(mListener)
        super.onDestroyView()
    }

    /**
     * Every callback finds its TextView by id on each call, and the safe cast skips the update if
     * the view is missing or not a TextView.
     */
    val mListener: TripManager.SimpleTripListener = object :TripManager.SimpleTripListener() {
        // A unit value of 1 selects the mile-based strings, and any other value selects the
        // kilometre-based ones.
        override fun onUnitChanged(unit: Int) {
            (requireView().findViewById<View>(R.id.style_trip_current_unit) as? TextView)?.text = getText(if (unit == 1) R.string.trip_unit_mi else R.string.trip_unit_km)
            (requireView().findViewById<View>(R.id.style_speed_current_unit) as? TextView)?.text = getText(if (unit == 1) R.string.speed_unit_mi_h else R.string.speed_unit_km_h)
            (requireView().findViewById<View>(R.id.style_speed_average_unit) as? TextView)?.text = getText(if (unit == 1) R.string.speed_unit_mi_h else R.string.speed_unit_km_h)
        }

        override fun onMileageChanged(mileage: Float) {
            (requireView().findViewById<View>(R.id.trip_value) as? TextView)?.text = String.format(Locale.US, "%.02f", mileage)
        }

        // duration is in milliseconds. For example, 5,400,000 ms gives 5,400,000 / 3,600,000 = 1
        // hour and (5,400,000 / 60,000) % 60 = 30 minutes.
        override fun onDurationChanged(duration: Long) {
            (requireView().findViewById<View>(R.id.trip_duration_hour) as? TextView)?.text = String.format(Locale.US, "%d", duration / 3600000)
            (requireView().findViewById<View>(R.id.trip_duration_min) as? TextView)?.text = String.format(Locale.US, "%d", (duration / 60000) % 60)
        }

        override fun onMaxSpeedChanged(speed: Int) {
            (requireView().findViewById<View>(R.id.max_speed_value) as? TextView)?.text = speed.toString()
        }

        override fun onAverageSpeedChanged(speed: Int) {
            (requireView().findViewById<View>(R.id.average_speed_value) as? TextView)?.text = speed.toString()
        }

        // Sets maxSpeed to the element plus 10 whenever an element exceeds the current maxSpeed.
        // For example, [50, 55, 70] gives 60, stays 60 at 55, then becomes 80 at 70.
        override fun onSpeedListChanged(list: ArrayList<Int>) {
            var maxSpeed = 0

            //找出最大的速度
            list.forEach {
                if (maxSpeed<it){
                    maxSpeed = it+10
                }
            }

            yAxis?.apply {
                // The axis maximum only rises above its current value, starting at the 80 set in
                // initLineChart, and is never lowered here.
                if (maxSpeed>mAxisMaximum){
                    axisMaximum = maxSpeed.toFloat()
                }
            }

            mLineChart?.apply {
                // The list is reversed, so its last element is drawn at x = 0 and its first at the
                // highest x.
                val listFloat = list.reversed().mapIndexed { index, v ->
                    Entry(index.toFloat(), v.toFloat())
                }

                val dataSet = LineDataSet(listFloat, "D0").apply {
                    mode = LineDataSet.Mode.CUBIC_BEZIER
                    fillDrawable = this@StyleCurrentTrip.drawable
                    setDrawFilled(true)
                    setDrawValues(false)
                    setDrawCircleHole(false)
                    setDrawCircles(false)
                }

                // A new LineData replaces the placeholder and any earlier speed data on every
                // update.
                data = LineData(dataSet)

                postInvalidate()
            }
        }
    }

    private fun initLineChart(){
        mLineChart?.setBackgroundColor(Color.TRANSPARENT)

        //不显示描述
        mLineChart?.description?.isEnabled = false
        //禁用缩放
        mLineChart?.setScaleEnabled(false)

        //禁用交互事件
        mLineChart?.setTouchEnabled(false)

        // Extra space below the plot area for the bottom x-axis labels.
        mLineChart?.extraBottomOffset = resources.getDimension(R.dimen.y10)

        xAxis = mLineChart?.xAxis?.apply {
            setDrawGridLines(false)

            //隐藏x轴那根线
            setDrawAxisLine(false)

            position = XAxis.XAxisPosition.BOTTOM

            axisLineColor = Color.parseColor("#22989494")
            textColor = getCurColor()
            // Label text is two thirds of the dimension value; the y axis below uses the same
            // size.
            textSize = ((resources.getDimension(R.dimen.style_host_trip_textsize_min)) * 2)/3
        }

        mLineChart?.axisRight?.isEnabled = false

        yAxis = mLineChart?.axisLeft?.apply {
            axisMinimum = 0f
            axisMaximum = 80f
            axisLineColor = Color.GRAY
            textColor = getCurColor()
            textSize = ((resources.getDimension(R.dimen.style_host_trip_textsize_min)) * 2)/3

            // The label count is forced, so exactly four labels are spread evenly from the axis
            // minimum to its maximum.
            setLabelCount(4,true)

        }


        // Two zero points from x 0 to 30 draw a flat baseline until the first speed list arrives.
        val defaultData = arrayListOf(
            Entry(0f, 0f),
            Entry(30f, 0f)
        )

        val dataSet = LineDataSet(defaultData, "D0").apply {
            setDrawHighlightIndicators(false)
            mode = LineDataSet.Mode.CUBIC_BEZIER
            setDrawValues(false)
            setDrawCircleHole(false)
            setDrawCircles(false)
            // The placeholder line is transparent, so only the fill shows until the layout
            // listener sets a colour.
            color = Color.TRANSPARENT
            fillDrawable = this@StyleCurrentTrip.drawable
            setDrawFilled(true)
        }

        mLineChart?.legend?.isEnabled = false

        mLineChart?.data = LineData(dataSet)

        // The chart's contentRect width is only known after layout, so the gradient is built here.
        // The listener removes itself only after a layout with non-zero width and height; a
        // zero-size layout leaves it waiting for the next one.
        mLineChart?.viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Stored because inside apply, this refers to the chart and not to the listener.
                val listener = this
                mLineChart?.apply {
                    //计算渐变
                    if (width>0&&height>0){
                        renderer?.paintRender?.shader = LinearGradient(0f,0f,contentRect.width(),0f,
                            Color.parseColor("#B300DBDE"), Color.parseColor("#B3FC00FF"),Shader.TileMode.CLAMP)

                        data.dataSets?.forEach {
                            if (it is LineDataSet){
                                it.color = ColorTemplate.getHoloBlue()
                            }
                        }

                        viewTreeObserver.removeOnGlobalLayoutListener(listener)
                    }
                }
            }
        })
    }

    /**
     * Only the axis text colours are updated, and the chart is redrawn on the next frame.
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
