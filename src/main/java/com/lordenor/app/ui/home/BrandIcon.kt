/*
 * Names the three icon kinds that a Home Choice can carry.
 */
package com.lordenor.app.ui.home

enum class BrandIcon { LIVE, MOVIES, SERIES }
