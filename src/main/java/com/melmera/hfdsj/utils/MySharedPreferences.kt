/*
 * Keeps one SharedPreferencesUtil per process, created on first use with double-checked locking.
 * Values are read through getData, where the type of the default decides the type returned.
 */
package com.melmera.hfdsj.utils

import android.content.Context
import android.content.SharedPreferences

class MySharedPreferences {

    /**
     * Typed reads from the app's shared preference file; the default's type picks the getter.
     */
    class SharedPreferencesUtil private constructor(context: Context) {
        /**
         * Using the application context keeps the singleton from holding an activity.
         */
        private val sp: SharedPreferences =
            context.applicationContext.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE)

        /**
         * A default of any other type, such as a Double, is read as a string keyed by its toString
         * text; the caller must cast the result.
         */
        fun getData(key: String, defValue: Any): Any = when (defValue) {
            is Boolean -> sp.getBoolean(key, defValue)
            is Int -> sp.getInt(key, defValue)
            is Long -> sp.getLong(key, defValue)
            is Float -> sp.getFloat(key, defValue)
            else -> sp.getString(key, defValue.toString()) ?: defValue
        }

        companion object {
            @Volatile
            private var instance: SharedPreferencesUtil? = null

            fun getInstance(context: Context): SharedPreferencesUtil =
                instance ?: synchronized(this) {
                    instance ?: SharedPreferencesUtil(context).also { instance = it }
                }
        }
    }
}
