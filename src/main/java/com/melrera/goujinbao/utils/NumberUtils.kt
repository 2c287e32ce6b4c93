/*
 * Rounds money to two decimals, half up, as plain text: 12.345 gives "12.35", never scientific
 * notation.
 */
package com.melrera.goujinbao.utils

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {

    //金额保留两位小数（四舍五入），如 12.5 -> "12.50"
    fun amountConversion(amount: Double): String =
        BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString()
}
