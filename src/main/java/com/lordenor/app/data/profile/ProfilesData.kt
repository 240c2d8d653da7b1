package com.lordenor.app.data.profile

import kotlinx.serialization.Serializable

/** Serializable profile list together with the index of the active profile. */
@Serializable
data class ProfilesData(val profiles: List<Profile>, val active: Int)
