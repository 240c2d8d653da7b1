/*
 * Lists the three Home destinations: LIVE, MOVIES and SERIES.
 */
package com.lordenor.app.ui.home

enum class HomeChoice { LIVE, MOVIES, SERIES }
