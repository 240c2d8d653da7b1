/*
 * Represents a playable item as either a movie or an episode.
 */
package com.lordenor.app.data.xtream

enum class VodKind { MOVIE, EPISODE }
