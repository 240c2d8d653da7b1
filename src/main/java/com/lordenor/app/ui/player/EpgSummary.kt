package com.lordenor.app.ui.player

import com.lordenor.app.data.xtream.Program
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** EPG summary: current, next and later programmes. */
data class EpgSummary(
    val now: ProgramLine?,
    val next: ProgramLine?,
    val later: List<ProgramLine> = emptyList(),
) {
    val isEmpty: Boolean get() = now == null

    companion object {
        /**
         * Build a summary from the raw programme list. Filters out programmes
         * that have already ended; takes the first remaining as [now] and
         * the second as [next]; third+ are exposed as [later]. Times are
         * formatted in [tz].
         */
        fun from(
            programs: List<Program>?,
            nowSec: Long,
            tz: TimeZone = TimeZone.getDefault(),
        ): EpgSummary {
            val live = (programs ?: emptyList())
                .filter { it.endEpochSec <= it.startEpochSec || it.endEpochSec > nowSec }
            // Built per call because SimpleDateFormat is not thread-safe; Locale.ROOT keeps the
            // digits ASCII.
            val fmt = SimpleDateFormat("HH:mm", Locale.ROOT).apply { timeZone = tz }
            fun line(p: Program) = ProgramLine(
                title = p.title,
                timeRange = if (p.startEpochSec > 0 && p.endEpochSec > p.startEpochSec)
                    "${fmt.format(Date(p.startEpochSec * 1000))}–${fmt.format(Date(p.endEpochSec * 1000))}"
                else "",
                progress = p.progress(nowSec),
            )
            return EpgSummary(
                now = live.getOrNull(0)?.let(::line),
                next = live.getOrNull(1)?.let(::line),
                later = live.drop(2).map(::line),
            )
        }
    }
}
