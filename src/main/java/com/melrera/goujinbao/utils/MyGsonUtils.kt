package com.melrera.goujinbao.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object MyGsonUtils {

    /**
     * Parses a JSON object string into a map. Strings, numbers and booleans come back as their
     * String form (so callers can cast them to String); nested objects and arrays as their JSON
     * text; JSON null as null.
     */
    fun toMap(json: String): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for ((key, value) in Gson().fromJson(json, JsonObject::class.java).entrySet()) {
            map[key] = toValue(value)
        }
        return map
    }

    private fun toValue(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonPrimitive -> element.asString
        else -> element.toString()
    }
}
