/*
 * Builds the catalogue header once as a composable lambda: title, search field, sort choices,
 * network label, optional support link and optional gear. It then places that lambda in a single
 * Row, or in a wrapping FlowRow on compact screens. The bar holds no state. Query and sort come
 * in, and changes go back through onQueryChange and onSortChange. The support link and the gear
 * appear only when their callbacks are non-null, and the gear only off TV.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.net.NetState
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.home.GearIcon

/** Barra do catálogo: título, busca, ordenação, estado da rede, suporte e ajustes. */
@Composable
fun CatalogTopBar(
    title: String,
    query: String,
    onQueryChange: (String) -> Unit,
    sort: SortMode,
    onSortChange: (SortMode) -> Unit,
    net: NetState,
    onHelp: (() -> Unit)?,
    compact: Boolean,
    isTv: Boolean,
    onSettings: (() -> Unit)?,
) {
    val c = LocalAppColors.current
    // Compact screens use 16dp side padding instead of 32dp.
    val modifier = Modifier.fillMaxWidth().padding(horizontal = if (compact) 16.dp else 32.dp, vertical = 12.dp)
    // Defining the parts once lets both layouts show the same children in the same order.
    val parts = @Composable {
        Text(title, color = c.text, fontSize = (if (compact) 20 else 26).sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = { Text("Buscar", color = c.textMuted) },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = c.text, unfocusedTextColor = c.text,
                focusedBorderColor = c.primary, cursorColor = c.primary,
            ),
            modifier = Modifier.width(if (compact) 160.dp else 280.dp),
        )
        // Shows one clickable label per SortMode entry, in declaration order. Tapping the current
        // mode calls onSortChange again with that same mode.
        SortMode.entries.forEach { mode ->
            Text(
                mode.label,
                color = if (mode == sort) c.primary else c.textMuted,
                fontWeight = if (mode == sort) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.focusHighlight().clickable { onSortChange(mode) }.padding(8.dp),
            )
        }
        // The label turns the live colour only when there is no connection.
        Text(
            when (net) {
                NetState.WIFI -> "Wi-Fi"
                NetState.CABLE -> "Cabo"
                NetState.OTHER -> "Conectado"
                NetState.NONE -> "Sem conexão"
            },
            color = if (net == NetState.NONE) c.live else c.textMuted,
            fontSize = 13.sp,
        )
        onHelp?.let { help ->
            Text("Suporte", color = c.primary, modifier = Modifier.focusHighlight().clickable { help() }.padding(8.dp))
        }
        // On TV the settings are reached from Home; touch screens get the gear here.
        if (!isTv) onSettings?.let { open -> GearIcon(Modifier.clickable { open() }.padding(4.dp), size = 32.dp) }
    }
    // On a compact screen the parts wrap onto further lines instead of shrinking.
    if (compact) {
        // The FlowRow spaces items 12dp apart on a line and 8dp between lines, and centres each
        // line vertically.
        FlowRow(modifier, Arrangement.spacedBy(12.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) { parts() }
    } else {
        // On wide screens everything stays on one line with the same 12dp spacing.
        Row(modifier, Arrangement.spacedBy(12.dp), Alignment.CenterVertically) { parts() }
    }
}
