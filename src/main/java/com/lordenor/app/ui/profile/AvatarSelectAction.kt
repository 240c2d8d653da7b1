/*
 * Click callback that writes its fixed index into the shared avatar state.
 */
package com.lordenor.app.ui.profile

import androidx.compose.runtime.MutableIntState

internal class AvatarSelectAction(
    private val index: Int,
    private val avatar: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        avatar.intValue = index
    }
}
