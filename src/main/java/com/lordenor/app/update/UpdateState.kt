/*
 * Closed set of update stages; only the downloading and ready states carry the remote version, and
 * ready also holds an APK file.
 */
package com.lordenor.app.update

import java.io.File

sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data object Failed : UpdateState
    data class Downloading(val version: RemoteVersion) : UpdateState
    data class Ready(val version: RemoteVersion, val apk: File) : UpdateState
}
