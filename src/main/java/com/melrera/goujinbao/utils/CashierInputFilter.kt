package com.melrera.goujinbao.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 金额输入过滤器: digits with at most one decimal point and at most two decimals. The text may
 * not start with the point, and a leading 0 must be followed by the point ("0.5", not "05").
 * Deleting is always allowed.
 */
class CashierInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Deleting (nothing typed) is never blocked.
        if (start == end) {
            return null
        }
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        // null keeps the typed text; "" drops it.
        return if (MONEY.matches(result)) null else ""
    }

    companion object {
        private val MONEY = Regex("^(0|[1-9][0-9]*)(\\.[0-9]{0,2})?$")
    }
}
