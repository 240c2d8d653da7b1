package com.lordenor.app.update

/** The panel's published app version and where its APK is. */
data class RemoteVersion(val code: Int, val name: String, val apkUrl: String)
