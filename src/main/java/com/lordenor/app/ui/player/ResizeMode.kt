package com.lordenor.app.ui.player

/**
 * How the video is scaled into its surface:
 *  - [FIT]: keep the video's ratio, letterbox if needed.
 *  - [FILL]: stretch to fill the surface.
 *  - [ZOOM]: crop edges to fill, keeping the ratio.
 */
enum class ResizeMode { FIT, FILL, ZOOM }
