package com.melmera.hfdsj.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * HALF_UP turns "24.905" into "24.91". Non-numeric text throws NumberFormatException.
 * toPlainString keeps 30 from printing as "3E+1" after stripTrailingZeros.
 */
object StringUtil {

    /**
     * A money amount for display: rounded to cents, without trailing zeros ("30.00" gives "30",
     * "24.90" gives "24.9"); the result still parses as a number.
     */
    fun ifMoney(money: String): String =
        BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
