/*
 * Turns one custom tag's inline style attribute into foreground-color, background-color and
 * font-size spans while Html.fromHtml builds its Editable. For each opening or closing tag of that
 * name, handleTag first copies the element's attributes into a shared map. An opening tag then
 * pushes the current text length and its own style onto a stack. The closing tag pops the newest
 * pair, so nested tags match last-in first-out, and each recognised property in the popped style
 * becomes a span from the saved start to the current end.
 */
package com.melrera.goujinbao.utils

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import java.util.ArrayDeque
import java.util.HashMap
import java.util.Locale
import org.xml.sax.XMLReader

class HtmlTagHandlers(private val tag: String?, private val context: Context) : Html.TagHandler {

     /** 存贮属性键值对  */
    private val attributes = HashMap<String, String>()

     /** 保存开始标签的开始位置和 style，嵌套的标签各占一层  */
    private val starts = ArrayDeque<Pair<Int?, String?>>()

    override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {

        // 是否是自定义的标签
        if (tag == this.tag) {
            // Attributes are parsed for closing tags too; the opening branch removes style from
            // the map, and any other attributes stay until the clear after the closing tag.
            parseAttributes(xmlReader)
            if (opening) {
                //开始解析
                startHandleTag(output)
            } else {
                //结束html解析
                endHandleTag(output)
                // endHandleTag reads the style its opening tag took, so the map can go.
                attributes.clear()
            }
        }
    }

    /**
     * Reads the parser's current element through its private fields theNewElement, theAtts, data
     * and length, and copies the name/value pairs into attributes, where a later duplicate name
     * overwrites an earlier one. Any failure along that chain is swallowed, leaving the map
     * unchanged.
     */
    private fun parseAttributes(xmlReader: XMLReader?) {
        try {
            val elementField = xmlReader?.javaClass?.getDeclaredField("theNewElement")
            elementField?.isAccessible = true
            val element = elementField?.get(xmlReader)

            val attsField = element?.javaClass?.getDeclaredField("theAtts")
            attsField?.isAccessible = true
            val atts = attsField?.get(element)

            val dataField = atts?.javaClass?.getDeclaredField("data")
            dataField?.isAccessible = true
            val data = dataField?.get(atts) as Array<*>

            val lengthField = atts!!.javaClass.getDeclaredField("length")
            lengthField.isAccessible = true
            val len = lengthField.get(atts) as Int

            for (i in 0 until len) {
                // 每个属性占5个位置，第1位是属性名字，第4位是属性的值
                val attrName = data[i * 5 + 1] as String
                val attrValue = data[i * 5 + 4] as String
                attributes[attrName] = attrValue
            }
        } catch (e: Exception) {
        }

    }

    /** 设置开始位置  */
    private fun startHandleTag(output: Editable?) {
        //保存开始标签的开始位置和它自己的 style，内层标签不沿用外层的 style
        starts.push(Pair(output?.length, attributes.remove("style")))
    }

    /** 获取标签属性，并匹配  */
    private fun endHandleTag(output: Editable?) {
        val stopIndex = output?.length
        // pop takes the innermost tag that is still open; a closing tag with nothing pushed makes
        // it throw NoSuchElementException.
        val (startIndex, style) = starts.pop()
        if (!TextUtils.isEmpty(style)) {
            analysisStyle(startIndex, stopIndex, output, style)
        }
    }

    private fun analysisStyle(startIndex: Int?, stopIndex: Int?, editable: Editable?, style: String?) {
        // "color: #FF0000; font-size: 14px" maps color to #FF0000 and font-size to 14px; a piece
        // without exactly one colon, such as an empty trailing piece, is dropped, and a repeated
        // property keeps its last value.
        val values: List<String>? = style?.split(";")
        val stringMap: HashMap<String, String> = HashMap()
        values?.forEach {
            val keyValues = it.split(":")
            if (keyValues.size == 2) {
                stringMap[keyValues[0].trim()] = keyValues[1].trim()
            }
        }

        // 字体颜色
        var color = stringMap["color"]
        if (!TextUtils.isEmpty(color)) {
            var msg = color!!
            if (color.startsWith("rgb")) {
                color = color.replace("rgb(", "")
                color = color.replace(")", "")
                //RGB颜色重新赋值
                val rgb = color.split(", ")
                msg = when {
                    rgb.size > 2 -> {
                        // All three components written exactly "0" give "#000000"; otherwise "rgb(255,
                        // 102, 51)" becomes "#FF6633". Components must be separated by a comma and
                        // a space.
                        if (rgb[0] == "0" && rgb[1] == "0" && rgb[2] == "0") {
                            "#000000"
                        } else {
                            toHex(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt())
                        }
                    }
                    else -> {
                        // With fewer than three ", "-separated parts the stripped text is used as
                        // is, so "rgb(255,102,51)" gives "255,102,51", which parseColor rejects
                        // below.
                        color
                    }
                }
            }

            // Color.parseColor takes forms such as #RRGGBB, #AARRGGBB or a color name; anything
            // else throws, and the catch leaves the text without a foreground span.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the span.
            try {
                //这里一定要判空，设置前景色
                editable?.setSpan(
                        ForegroundColorSpan(Color.parseColor(msg)),
                        startIndex!!, stopIndex!!,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 背景颜色
        var msg = stringMap["background-color"]
        // Same rgb conversion and parse rules as the foreground color, applied to
        // background-color.
        if (!TextUtils.isEmpty(msg)) {
            var finalMsg = msg!!
            if (msg.startsWith("rgb")) {
                msg = msg.replace("rgb(", "")
                msg = msg.replace(")", "")
                //RGB颜色重新赋值
                val rgb = msg.split(", ")
                finalMsg = when {
                    rgb.size > 2 -> {
                        if (rgb[0] == "0" && rgb[1] == "0" && rgb[2] == "0") {
                            "#000000"
                        } else {
                            toHex(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt())
                        }
                    }
                    else -> {
                        msg
                    }
                }
            }

            try {
                editable?.setSpan(
                        BackgroundColorSpan(Color.parseColor(finalMsg)),
                        startIndex!!, stopIndex!!,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // 字号大小
        var size = stringMap["font-size"]
        if (!TextUtils.isEmpty(size)) {

            // "14px" and "14" both give "14"; a value like "1.5em" fails toInt and is caught
            // below, so no size span is set.
            size = size!!.split("px")[0]
            try {
                val fontSize = sp2px(context, size.toInt())
                if (editable != null) {
                    editable.setSpan(
                            AbsoluteSizeSpan(fontSize),
                            startIndex!!, stopIndex!!,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    companion object {


        private fun sp2px(context: Context, spValue: Int): Int {
            val fontScale =
                    context.resources.displayMetrics.scaledDensity
            // Treats the value as sp and rounds to whole pixels for AbsoluteSizeSpan: 14 sp at
            // scaledDensity 2.0 gives 14 * 2.0 + 0.5 = 28.5, truncated to 28 px.
            return (spValue * fontScale + 0.5f).toInt()
        }

        /** 将RGB转为16进制颜色值  */
        private fun toHex(r: Int, g: Int, b: Int): String {
            return "#" + toBrowserHexValue(r) + toBrowserHexValue(g) + toBrowserHexValue(b)
        }

        private fun toBrowserHexValue(number: Int): String {
            // Only the low byte is kept, so 300 becomes 44 and prints "2c"; 10 prints "a", which
            // is padded to "0a", and both are upper-cased below.
            val builder = StringBuilder(Integer.toHexString(number and 0xff))
            while (builder.length < 2) {
                builder.insert(0, "0")
            }
            return builder.toString().toUpperCase(Locale.getDefault())
        }
    }
}
