/*
 * Builds a dark Material3 color scheme from an AppColors palette and publishes that same palette
 * through a composition local, so composables can read brand colors that Material has no role for.
 * Content must be wrapped in TopTheme for both to reflect the chosen palette. Outside it,
 * LocalAppColors falls back to GoldColors. Logo draws the brand image.
 */
package com.lordenor.app.core.brand

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.lordenor.app.R

/**
 * The eight values are passed by position, so their order must match the AppColors constructor.
 */
val GoldColors = AppColors(
    Color(0xFF0A0A0A),
    Color(0xFF151515),
    Color(0xFF262626),
    Color(0xFFF5B301),
    Color(0xFF000000),
    Color(0xFFFFFFFF),
    Color(0xFF9A9A9A),
    Color(0xFFE50914)
)

/**
 * A static local recomposes the whole provided subtree when its value changes.
 */
val LocalAppColors = staticCompositionLocalOf { GoldColors }

/**
 * Tema mínimo: mapeia a paleta da marca no Material3 e disponibiliza-a
 * através de [LocalAppColors].
 */
@Composable
fun TopTheme(colors: AppColors = GoldColors, content: @Composable () -> Unit) {
    // Roles that are not set keep the darkColorScheme defaults. text serves both onBackground and
    // onSurface.
    val cs = darkColorScheme(
        primary        = colors.primary,
        onPrimary      = colors.onPrimary,
        background     = colors.background,
        onBackground   = colors.text,
        surface        = colors.surface,
        onSurface      = colors.text,
        surfaceVariant = colors.surfaceVariant,
        onSurfaceVariant = colors.textMuted
    )
    // The provider wraps MaterialTheme, so content sees both the palette and the scheme.
    CompositionLocalProvider(LocalAppColors provides colors) {
        MaterialTheme(colorScheme = cs, content = content)
    }
}

@Composable
fun Logo(modifier: Modifier = Modifier, large: Boolean = true) {
    // Only the height is fixed, at 170dp or 64dp. Fit scales the image to that height and keeps
    // its aspect ratio.
    Image(
        painter = painterResource(R.drawable.logo_full),
        contentDescription = "TOP DIGITAL PLAY",
        modifier = modifier
            .height(if (large) 170.dp else 64.dp),
        contentScale = ContentScale.Fit
    )
}
