/*
 * Draws the bottom overlay for a live channel with its logo, number, name, a live badge, the clock
 * and the EPG block. BoxWithConstraints measures the width it is given and sets one compact flag,
 * and every size and spacing below depends on that flag. The compact flag also controls where the
 * live badge and clock go, either in the header row or on a row of their own. The EPG block picks
 * one of three states from summary: loading text, the no-EPG hint, or the current program with a
 * progress bar and an optional next program. LiveBadge is the only helper defined here, and both
 * layouts use it.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.barColor
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.player.EpgSummary

/**
 * Barra inferior com informações ao vivo: logo + número do canal, nome, badge
 * AO VIVO, relógio e o programa em exibição agora com barra de progresso e, em
 * seguida, o próximo programa.
 */
@Composable
fun InfoBar(
    stream: LiveStream,
    number: String,
    summary: EpgSummary?,
    loading: Boolean,
    clock: String,
    modifier: Modifier = Modifier,
) {
    // The colors come from the nearest LocalAppColors provider above this composable, so the theme
    // can change without any parameter here changing.
    val colors = LocalAppColors.current

    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Phones in portrait, for example 411dp wide, count as compact, while a 800dp tablet or TV
        // does not. The value is checked again whenever the width constraint changes.
        val compact = maxWidth < 600.dp

        // The gradient fades from transparent at the top to nearly opaque black at the bottom, so
        // the video still shows behind the upper part of the bar. The background is placed before
        // navigationBarsPadding, so it also fills the system inset, and the content padding is
        // added inside that inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color(0xF2000000)),
                    ),
                )
                .navigationBarsPadding()
                .padding(
                    horizontal = if (compact) 16.dp else 40.dp,
                    vertical = if (compact) 16.dp else 24.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Cabecalho: logo + numero + nome (ellipsis) + [spinner] + [badge + relogio em tablet/TV].
            Row(
                horizontalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The second argument is 44 on compact screens and 64 otherwise.
                ChannelLogo(
                    stream,
                    if (compact) 44 else 64,
                )

                // The channel number is passed in as a string and drawn as given.
                Text(
                    number,
                    fontSize = if (compact) 22.sp else 30.sp,
                    fontWeight = FontWeight.Black,
                    color = colors.primary,
                )

                // weight(1f) gives the name all the width that is left, which pushes the spinner,
                // badge and clock to the right edge. Long names are cut to one line with an
                // ellipsis.
                Text(
                    text = stream.name,
                    fontSize = if (compact) 18.sp else 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )

                // The spinner depends only on the loading flag, so it can show even while summary
                // already holds data.
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(if (compact) 20.dp else 28.dp),
                        color = colors.primary,
                        strokeWidth = 3.dp,
                    )
                }

                // On wide layouts the badge and clock sit in the header. This block and the
                // compact row below never both run, so the badge is drawn only once.
                if (!compact) {
                    LiveBadge()
                    Text(
                        clock,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                    )
                }
            }

            // On narrow screens the badge and clock move to their own row under the header, which
            // leaves more room for the channel name.
            if (compact) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    LiveBadge()
                    Text(
                        clock,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                    )
                }
            }

            // Bloco de EPG.
            when {
                // A null summary means the EPG has not arrived yet. This is separate from the
                // loading flag.
                summary == null -> {
                    // EPG ainda carregando.
                    Text("Carregando programação…", color = colors.textMuted)
                }
                // summary is smart-cast to non-null here because the branch above already handled
                // null.
                summary.isEmpty -> {
                    // Sem EPG.
                    NoEpgHint()
                }
                else -> {
                    // Com EPG presente, o programa atual existe.
                    val now = summary.now!!

                    // The current-program row has the label, then the title, which takes the spare
                    // width and is ellipsized, then the time range at the end.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "AGORA",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            color = colors.primary,
                        )
                        Text(
                            text = now.title,
                            fontSize = if (compact) 16.sp else 20.sp,
                            color = Color.White,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            now.timeRange,
                            fontSize = if (compact) 13.sp else 16.sp,
                            color = colors.textMuted,
                        )
                    }

                    // The result is stored in a local with the same name as the imported function
                    // and is used only by the progress bar. The progress is passed as a lambda, so
                    // now.progress is read when the bar draws.
                    val barColor = barColor()

                    // Barra de progresso do programa atual.
                    LinearProgressIndicator(
                        progress = { now.progress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                        color = barColor,
                        trackColor = Color(0x33FFFFFF),
                    )

                    // Proximo programa, se disponivel.
                    summary.next?.let { nextItem ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The "A SEGUIR" label is muted, while the "AGORA" label uses the
                            // primary color, so the two rows look different.
                            Text(
                                "A SEGUIR",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = colors.textMuted,
                            )
                            // As in the row above, weight(1f) lets the title fill the width
                            // between the label and the time range.
                            Text(
                                text = nextItem.title,
                                fontSize = if (compact) 14.sp else 16.sp,
                                color = colors.text,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            // This whole row is skipped when summary.next is null.
                            Text(
                                text = nextItem.timeRange,
                                fontSize = if (compact) 12.sp else 14.sp,
                                color = colors.textMuted,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a small rounded pill in the theme's live color with a white dot and the text "AO VIVO". It
 * uses the same padding and font size in both the compact and wide layouts.
 */
@Composable
fun LiveBadge() {
    val colors = LocalAppColors.current

    // Badge "● AO VIVO".
    Row(
        modifier = Modifier
            .background(colors.live, RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 6dp white circle is the dot drawn before the label.
        Box(
            modifier = Modifier
                .size(6.dp)
                .background(Color.White, CircleShape),
        )
        // The text size stays fixed at 12sp and does not follow the compact flag.
        Text(
            text = "AO VIVO",
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
            color = Color.White,
        )
    }
}
