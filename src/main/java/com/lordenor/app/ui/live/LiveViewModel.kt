package com.lordenor.app.ui.live

/** Pseudo-category id used for the favorites list. */
const val FAVORITES_CATEGORY_ID = "__favoritos__"
