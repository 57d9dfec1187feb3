package com.melmera.hfdsj.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/**
 * Device identifiers for the order's terminal info. Android 10 and later restrict IMEI, MAC and
 * serial, so each one gives an empty or "unknown" value instead of throwing.
 */
object MacUtil {

    /**
     * Without the phone permission, or for ordinary apps on Android 10 and later, deviceId throws
     * SecurityException, which gives "".
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String {
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            tm?.deviceId ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getMac(context: Context): String {
        return try {
            // getNetworkInterfaces may return null when the device has no interfaces. The name
            // "wlan0" is matched ignoring case.
            val wlan = NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { it.name.equals("wlan0", true) }
            val address = wlan?.hardwareAddress ?: return ""
            // %02X on a Byte prints its unsigned value as two upper-case hex digits, so -1 gives
            // FF.
            address.joinToString(":") { String.format("%02X", it) }
        } catch (e: Exception) {
            ""
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSerialNumber(): String {
        return try {
            // getSerial throws SecurityException without the privileged permission. That gives
            // Build.UNKNOWN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial()
            else Build.SERIAL
        } catch (e: Exception) {
            Build.UNKNOWN
        }
    }

    /**
     * An id made from the build properties, stable for one device model and build.
     */
    fun getUniquePsuedoID(): String {
        // This is "35" followed by six digits, each a property's length mod 10; a BRAND 12
        // characters long adds the digit 2.
        val devIDShort = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.DEVICE.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10
        // Both halves are Int hash codes widened to Long. Two devices of the same model and build
        // with an unknown serial get the same id.
        return UUID(devIDShort.hashCode().toLong(), getSerialNumber().hashCode().toLong()).toString()
    }

    //本机IPv4地址
    fun getlocalIp(): String {
        return try {
            // Returns the first non-loopback IPv4 address across all interfaces, in enumeration
            // order, or "" when there is none.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                ?.hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
