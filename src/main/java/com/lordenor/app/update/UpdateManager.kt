package com.lordenor.app.update

import android.content.SharedPreferences
import com.lordenor.app.data.http.HttpTransport
import com.lordenor.app.data.panel.PanelSource
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Self-update: asks the panel for the published version; a version code newer than the installed
 * one is downloaded into [dir] and offered as [UpdateState.Ready]. A dismissal holds for one
 * version code.
 */
class UpdateManager(
    private val panel: PanelSource,
    private val http: HttpTransport,
    private val dir: File,
    private val prefs: SharedPreferences,
    private val installedCode: Long,
    private val periodMs: Long = 6 * 60 * 60 * 1000L,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    private val _dismissedCode = MutableStateFlow(prefs.getInt(KEY_DISMISSED, -1).takeIf { it >= 0 })
    val dismissedCode: StateFlow<Int?> = _dismissedCode.asStateFlow()

    private val lock = Mutex()
    private var periodic: Job? = null

    /** Checks now and then every [periodMs]; a second call keeps the running loop. */
    fun startPeriodic() {
        if (periodic?.isActive == true) return
        periodic = scope.launch {
            while (isActive) {
                check()
                delay(periodMs)
            }
        }
    }

    fun checkNow() {
        scope.launch { check() }
    }

    /** Hides the offer of the version that is ready, and only that version code. */
    fun dismiss() {
        val code = (_state.value as? UpdateState.Ready)?.version?.code ?: return
        prefs.edit().putInt(KEY_DISMISSED, code).apply()
        _dismissedCode.value = code
    }

    suspend fun check() = lock.withLock {
        _state.value = UpdateState.Checking
        val version = panel.info()
        _state.value = when {
            version == null -> UpdateState.Failed
            version.code <= installedCode -> UpdateState.UpToDate
            else -> {
                _state.value = UpdateState.Downloading(version)
                val apk = File(dir, "update-${version.code}.apk")
                try {
                    dir.mkdirs()
                    if (!apk.exists()) http.download(version.apkUrl, apk)
                    UpdateState.Ready(version, apk)
                } catch (_: IOException) {
                    UpdateState.Failed
                }
            }
        }
    }

    private companion object { const val KEY_DISMISSED = "update_dismissed_code" }
}
