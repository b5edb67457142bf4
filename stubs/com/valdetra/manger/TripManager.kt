// Stand-in for the head unit's trip computer (part of the car service): the trip's figures worked
// out from the device's GPS fixes while anyone listens; the totals over all trips are kept in the
// stand-in's preferences ("trip"), where "unit" (1 = miles, else kilometres) is the car's unit.
package com.valdetra.manger

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import kotlin.math.max
import kotlin.math.roundToInt

class TripManager(context: Context) : LocationListener {
    open class SimpleTripListener {
        open fun onBearingChanged(bearing: Int) {}
        open fun onUnitChanged(unit: Int) {}
        open fun onMileageChanged(mileage: Float) {}
        open fun onDurationChanged(duration: Long) {}
        open fun onMaxSpeedChanged(speed: Int) {}
        open fun onAverageSpeedChanged(speed: Int) {}
        open fun onSpeedListChanged(list: ArrayList<Int>) {}
        open fun onTotalMileageChanged(mileage: Float) {}
        open fun onTotalDurationChanged(duration: Long) {}
        open fun onAltitudeChanged(altitude: Double) {}
        open fun onSlopeChanged(slope: Float) {}
        open fun onAltitudeListChanged(list: ArrayList<Int>) {}
    }

    private val locationManager = context.getSystemService(LocationManager::class.java)
    private val prefs = context.getSharedPreferences("trip", Context.MODE_PRIVATE)
    private val listeners = ArrayList<SimpleTripListener>()
    private var last: Location? = null
    private var startTime = 0L
    private var distance = 0f
    private var duration = 0L
    private var maxSpeed = 0f
    private var bearing = 0
    private var altitude = 0.0
    private var slope = 0f
    private val speeds = ArrayList<Float>()
    private val altitudes = ArrayList<Int>()

    private val unit get() = prefs.getInt(KEY_UNIT, 0)

    /** Metres in one unit of distance. */
    private val unitMetres get() = if (unit == 1) 1609.344f else 1000f

    private fun speedInUnit(metresPerSecond: Float) = (metresPerSecond * 3600 / unitMetres).roundToInt()

    fun addOnTripListener(listener: SimpleTripListener) {
        if (listener in listeners) return
        listeners.add(listener)
        if (listeners.size == 1) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper())
            } catch (e: SecurityException) {
                Log.w(TAG, "no location permission", e)
            }
        }
        report(listener)
    }

    fun removeOnTripListener(listener: SimpleTripListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        val previous = last
        if (previous == null) {
            startTime = location.time
        } else {
            val step = previous.distanceTo(location)
            distance += step
            prefs.edit()
                .putFloat(KEY_TOTAL_DISTANCE, prefs.getFloat(KEY_TOTAL_DISTANCE, 0f) + step)
                .putLong(KEY_TOTAL_TIME, prefs.getLong(KEY_TOTAL_TIME, 0L) + location.time - previous.time)
                .apply()
            if (step > 0 && location.hasAltitude() && previous.hasAltitude()) {
                slope = ((location.altitude - previous.altitude) / step * 100).toFloat()
            }
        }
        duration = location.time - startTime
        if (location.hasBearing()) bearing = location.bearing.roundToInt()
        if (location.hasAltitude()) altitude = location.altitude
        maxSpeed = max(maxSpeed, location.speed)
        speeds.add(location.speed)
        altitudes.add(altitude.roundToInt())
        if (speeds.size > CHART_POINTS) speeds.removeAt(0)
        if (altitudes.size > CHART_POINTS) altitudes.removeAt(0)
        last = location
        listeners.toList().forEach { report(it) }
    }

    private fun report(listener: SimpleTripListener) {
        listener.onUnitChanged(unit)
        listener.onBearingChanged(bearing)
        listener.onMileageChanged(distance / unitMetres)
        listener.onDurationChanged(duration)
        listener.onMaxSpeedChanged(speedInUnit(maxSpeed))
        listener.onAverageSpeedChanged(if (duration > 0) speedInUnit(distance * 1000 / duration) else 0)
        listener.onSpeedListChanged(ArrayList(speeds.map { speedInUnit(it) }))
        listener.onTotalMileageChanged(prefs.getFloat(KEY_TOTAL_DISTANCE, 0f) / unitMetres)
        listener.onTotalDurationChanged(prefs.getLong(KEY_TOTAL_TIME, 0L))
        listener.onAltitudeChanged(altitude)
        listener.onSlopeChanged(slope)
        listener.onAltitudeListChanged(ArrayList(altitudes))
    }

    companion object {
        private const val TAG = "TripManager"
        const val KEY_UNIT = "unit"
        private const val KEY_TOTAL_DISTANCE = "total_distance"
        private const val KEY_TOTAL_TIME = "total_time"

        /** Recent speeds and altitudes kept: a chart's width. */
        private const val CHART_POINTS = 30
    }
}
