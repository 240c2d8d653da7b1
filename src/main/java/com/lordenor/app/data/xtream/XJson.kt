package com.lordenor.app.data.xtream

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Defensive JSON accessors: every read coerces instead of assuming shape. */
object XJson {
    fun str(o: JsonObject?, vararg keys: String): String {
        for (k in keys) {
            // JsonNull is a JsonPrimitive, so drop it here. Literal "null" text is skipped below,
            // and the first non-empty key wins.
            val v = (o?.get(k) as? JsonPrimitive)?.let { if (it is JsonNull) null else it }
                ?.content?.trim()
            if (!v.isNullOrEmpty() && v != "null") return v
        }
        return ""
    }

    /**
     * Parsed as a Double, so "7.5" yields 7. Anything unparseable yields 0.
     */
    fun int(o: JsonObject?, vararg keys: String): Int =
        str(o, *keys).toDoubleOrNull()?.toInt() ?: 0

    fun obj(e: JsonElement?): JsonObject? = e as? JsonObject

    /** Image fields may come as a list (["url"]) instead of a string. */
    fun image(o: JsonObject?, vararg keys: String): String {
        for (k in keys) {
            val el = o?.get(k)
            val v = when (el) {
                is JsonArray -> el.firstNotNullOfOrNull { (it as? JsonPrimitive)?.content?.takeIf { s -> s.isNotBlank() } }
                is JsonPrimitive -> el.content.takeIf { it.isNotBlank() && it != "null" }
                else -> null
            }
            if (v != null) return v
        }
        return ""
    }

    /** A rating of 0 is treated as absent. */
    fun rating(o: JsonObject?): String {
        val r = str(o, "rating")
        // Non-numeric ratings pass through unchanged.
        return if (r.toDoubleOrNull() == 0.0) "" else r
    }

    fun year(o: JsonObject?): String {
        val s = str(o, "releasedate", "releaseDate", "release_date", "year")
        // Takes the first four-digit run, so "2019-05-01" gives "2019".
        return Regex("\\d{4}").find(s)?.value ?: ""
    }

    /** Returns duration in seconds. Prefers `duration_secs`; falls back to parsing
     *  "H:MM:SS" / "MM:SS" from `duration`. */
    fun duration(o: JsonObject?): Int {
        // A zero or missing value falls back to parsing.
        int(o, "duration_secs").let { if (it > 0) return it }
        // Base-60 fold: "1:02:03" gives 3723 and "02:03" gives 123. An empty value gives 0.
        return str(o, "duration").split(":").mapNotNull { it.toIntOrNull() }
            .fold(0) { acc, n -> acc * 60 + n }
    }
}
