package com.lordenor.app.data.profile

import kotlinx.serialization.Serializable

/**
 * Perfil local: id, nome e avatar (índice de 0 a 31).
 */
@Serializable
data class Profile(
    val id: Int,
    val name: String,
    val avatar: Int,
    /** null = usa o padrão: os três primeiros perfis (ids 0 a 2) ficam visíveis. */
    val visible: Boolean? = null,
) {
    /**
     * Example: id 3 with visible null is hidden; id 1 with visible false is hidden.
     */
    val shown: Boolean get() = visible ?: (id < 3)
}
