/*
 * Renders one catalog entry as a focusable, clickable poster card with a caption below. Focus
 * comes from onFocusChanged and hover from a remembered interaction source, and either one sets
 * highlighted. When highlighted, the card draws above its siblings, grows by 5%, gets a 3 dp
 * primary border and a primary-coloured caption. The inner Box draws its children in the order
 * they are declared: the gradient with the name, then the cover image, then the rating badge. The
 * caller's onFocus runs each time the card gains focus, and onClick goes straight to clickable.
 */
package com.lordenor.app.ui.vod

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.lordenor.app.core.brand.LocalAppColors

// Cartão 2:3 com foco visível. Mostra o texto do TÍTULO sempre, e sobrepõe a
// imagem da capa por cima — assim tudo fica legível mesmo se a imagem falhar
// ou demorar.
@Composable
fun Poster(
    item: CatalogItem,
    onFocus: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAppColors.current
    // Kept only in sync by onFocusChanged, and remembered so it survives recomposition.
    var focused by remember { mutableStateOf(false) }
    // The same instance must reach hoverable, or collectIsHoveredAsState never sees hover events.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // Destaque quando focado ou com o ponteiro por cima.
    val highlighted = focused || hovered
    // Animates between 1f and 1.05f instead of jumping; the label only names the animation for
    // tooling.
    val scale by animateFloatAsState(if (highlighted) 1.05f else 1f, label = "capa")
    // Shared by clip and border so both follow the same rounded corners.
    val shape = RoundedCornerShape(10.dp)

    // Scale is a draw transform, so the enlarged card keeps its layout size and does not push its
    // neighbours; zIndex 1 lets the overflow paint over them. onFocusChanged sits before focusable
    // so it observes that focus target.
    Column(
        modifier = modifier
            .zIndex(if (highlighted) 1f else 0f)
            .scale(scale)
            .hoverable(interactionSource)
            .onFocusChanged {
                // Written on loss as well as gain, so the highlight turns off when focus moves
                // away.
                focused = it.isFocused
                // Fires only on gain: moving from card A to card B calls B's onFocus once and A's
                // not at all.
                if (it.isFocused) onFocus()
            }
            .clickable(onClick = onClick)
            .focusable(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // With fillMaxWidth and a 2:3 ratio, a 120 dp wide card is 180 dp tall. Clip comes before
        // background so the fill has rounded corners; the border width is 0 dp when not
        // highlighted.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(shape)
                .background(colors.surfaceVariant)
                .border(
                    width = if (highlighted) 3.dp else 0.dp,
                    color = if (highlighted) colors.primary else Color.Transparent,
                    shape = shape,
                ),
        ) {
            // Camada de baixo: o título, sempre visível.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(colors.surfaceVariant, colors.primary.copy(alpha = 0.25f))
                        )
                    )
                    .padding(10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = item.name,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                )
            }

            // Camada de cima: a capa, quando carrega, aparece por cima do título.
            if (item.poster.isNotBlank()) {
                // Crop fills the whole 2:3 area and cuts off whatever overflows it.
                coil3.compose.AsyncImage(
                    model = item.poster,
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }

            // A blank rating shows no badge; declared after the image, so it draws on top of the
            // cover.
            if (item.rating.isNotBlank()) {
                // The outer padding keeps the pill 6 dp from the corner; the inner padding leaves
                // space around the text inside the pill's background.
                Text(
                    text = "★ " + item.rating,
                    color = Color.Black,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .background(colors.primary, RoundedCornerShape(6.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        }
        // A one-line caption cut off with an ellipsis, while the overlay can wrap to four lines.
        Text(
            text = item.name,
            color = if (highlighted) colors.primary else colors.text,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
