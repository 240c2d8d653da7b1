package com.lordenor.app

import android.app.Application

/**
 * Application — cria o [AppContainer] do app.
 */
class TopApp : Application() {
    /**
     * Assigned once in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
