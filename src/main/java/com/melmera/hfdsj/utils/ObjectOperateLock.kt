package com.melmera.hfdsj.utils

import android.os.SystemClock
import java.util.WeakHashMap

/**
 * Per-object debounce: doing() lets the first tap through and refuses further taps on the same
 * view until the lock time has passed.
 */
class ObjectOperateLock(private val lockMillis: Long = 1000L) {
    /**
     * Weak keys let released views drop out of the map.
     */
    private val lastTimes = WeakHashMap<Any, Long>()

    fun doing(target: Any): Boolean {
        // uptimeMillis is unaffected by changes to the wall clock.
        val now = SystemClock.uptimeMillis()
        val last = lastTimes[target]
        // A refused tap does not reset the time. With 1000 ms, taps at 0, 500 and 1000 are let
        // through, refused and let through.
        if (last != null && now - last < lockMillis) return false
        lastTimes[target] = now
        return true
    }
}
