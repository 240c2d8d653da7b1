package com.lordenor.app.data.profile

/** Limits for the multi-profile feature. */

const val PROFILE_COUNT = 4
/**
 * Independent of PROFILE_COUNT; changing one leaves the other unchanged.
 */
const val AVATAR_COUNT = 32
const val PROFILE_NAME_MAX = 15
