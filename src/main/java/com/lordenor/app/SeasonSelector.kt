package com.lordenor.app

import com.lordenor.app.ui.vod.SeriesDetailViewModel

/**
 * Passes the season number to vm.selectSeason as given, with no range check here.
 */
private class SeasonSelector(vm: SeriesDetailViewModel) : (Int) -> Unit {
    private val vm: SeriesDetailViewModel = vm

    override fun invoke(season: Int) {
        vm.selectSeason(season)
    }
}
