package com.melmera.hfdsj.utils

/**
 * sortedBy returns a new list and leaves the map as it is. Keys compare case-sensitively, so "B"
 * sorts before "a".
 */
object MD5Utils {

    /**
     * The map's entries sorted by key, the order the signed parameter string is built in.
     */
    fun sortMap(map: MutableMap<String, String>): List<Map.Entry<String, String>> =
        map.entries.sortedBy { it.key }
}
