/*
 * Picks the top-level screen from AppViewModel's state: a splash while loading, an offline screen
 * with a retry button, the activation flow, or caller-supplied content once a session is ready.
 * During activation, a second view model owns the code entry. Rejection messages flow from the app
 * state into it, and a successful activation flows back out to the app view model. Splash and
 * OfflineScreen are full-screen centered layouts drawn from the brand colors.
 */
package com.lordenor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.AppContainer
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.Logo
import com.lordenor.app.data.session.Session
import com.lordenor.app.ui.activation.ActivationScreen
import com.lordenor.app.ui.activation.ActivationViewModel

@Composable
fun AppRoot(
    container: AppContainer,
    readyContent: @Composable (Session, AppViewModel) -> Unit = { _, _ -> Splash() },
) {
    // The factory lambda runs only when no instance exists for this owner yet, so recompositions
    // reuse the same view model. Both view models are built from the same container.activation.
    val appVm: AppViewModel = viewModel { AppViewModel(container.activation) }
    val state by appVm.state.collectAsStateWithLifecycle()

    // Binding the state to s lets the branches smart-cast it, which the delegated property alone
    // does not allow.
    when (val s = state) {
        AppState.Loading -> Splash()
        // Retry calls start again on the same view model instead of building a new one.
        AppState.Offline -> OfflineScreen(onRetry = appVm::start)
        is AppState.NeedsActivation -> {
            val activationVm: ActivationViewModel =
                viewModel { ActivationViewModel(container.activation) }
            val ui by activationVm.state.collectAsStateWithLifecycle()
            // Surface a rejection message on the activation screen.
            LaunchedEffect(s) { s.message?.let { activationVm.showError(it, s.supportWhatsapp) } }
            // On success, hand the session to the app and leave the activation flow.
            LaunchedEffect(ui.activated) {
                ui.activated?.let {
                    // The result is consumed before it is handed to the app view model, which then
                    // moves the state away from this branch.
                    activationVm.consumeActivated()
                    appVm.onActivated(it)
                }
            }
            ActivationScreen(ui, activationVm::onCodeChange, activationVm::submit)
        }
        is AppState.Ready -> readyContent(s.session, appVm)
    }
}

@Composable
fun Splash() {
    val colors = LocalAppColors.current
    Box(
        Modifier
            .fillMaxSize()
            .background(colors.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Logo()
            CircularProgressIndicator(color = colors.primary)
        }
    }
}

@Composable
fun OfflineScreen(onRetry: () -> Unit) {
    val colors = LocalAppColors.current
    Box(
        Modifier
            .fillMaxSize()
            .background(colors.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Logo()
            Text(
                text = StatusMessages.forStatus("offline"),
                color = colors.text,
                fontSize = 18.sp,
            )
            Button(
                onClick = onRetry,
                modifier = Modifier.focusHighlight(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary,
                    contentColor = colors.onPrimary,
                ),
            ) { Text("Tentar de novo") }
        }
    }
}
