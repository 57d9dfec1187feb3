package com.melmera.hfdsj.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A non-numeric string throws NumberFormatException. The output uses the device's time zone.
 */
object DateUtil {

    /**
     * Formats epoch milliseconds given as a string, e.g. "1700000000000", as yyyy-MM-dd HH:mm.
     */
    fun TimeYMDHM(millis: String): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis.toLong()))
}
