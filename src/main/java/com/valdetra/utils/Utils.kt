/*
 * Each call looks up its method again; a reflective failure, including an exception thrown inside
 * the call, gives the default, or for writes only a log line.
 */
package com.valdetra.utils

import android.util.Log

/** Android system properties, through android.os.SystemProperties by reflection. */
object Utils {
    private const val TAG = "Utils"
    /**
     * Loaded on first use; if loading throws, the caller's catch turns it into the default.
     */
    private val systemProperties by lazy { Class.forName("android.os.SystemProperties") }

    fun getPropForString(key: String, def: String): String = try {
        systemProperties.getMethod("get", String::class.java, String::class.java).invoke(null, key, def) as String
    } catch (e: ReflectiveOperationException) {
        def
    }

    fun getPropForInt(key: String, def: Int): Int = try {
        // javaPrimitiveType matches getInt's int parameter, and the boxed result is unboxed by the
        // cast.
        systemProperties.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType).invoke(null, key, def) as Int
    } catch (e: ReflectiveOperationException) {
        def
    }

    fun writeSystemProperties(key: String, value: String) {
        try {
            systemProperties.getMethod("set", String::class.java, String::class.java).invoke(null, key, value)
        } catch (e: ReflectiveOperationException) {
            Log.w(TAG, "can't set $key", e)
        }
    }
}
