package com.lordenor.app.data.xtream

import kotlinx.serialization.Serializable

/** `user_info` of the authentication answer; auth is "1" for an accepted account. */
@Serializable
data class XtreamUserInfo(val auth: String = "")
