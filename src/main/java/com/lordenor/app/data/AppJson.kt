package com.lordenor.app.data

import kotlinx.serialization.json.Json

/**
 * The one Json of the data layer. Panel and Xtream bodies carry keys the models don't declare,
 * numbers where the models have strings, and nulls where they have defaults.
 */
val appJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
}
