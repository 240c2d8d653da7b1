package com.lordenor.app.data.profile

import com.lordenor.app.data.appJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Perfis locais. Sempre 4 slots fixos cadastrados; addProfile apenas
 * torna visível o próximo perfil oculto. Nome/avatar editáveis. Persistido via [ProfileStorage].
 */
class ProfileStore(
    private val storage: ProfileStorage,
    ownerName: () -> String,
) {
    private val _profiles: MutableStateFlow<List<Profile>>
    val profiles: StateFlow<List<Profile>>

    private val _active: MutableStateFlow<Int>
    val active: StateFlow<Int>

    init {
        val data: ProfilesData? =
            storage.load()?.let { raw ->
                runCatching { appJson.decodeFromString(ProfilesData.serializer(), raw) }.getOrNull()
            }
        // A null load, unreadable JSON or any count other than four falls back to defaults,
        // because the rest of the class indexes four fixed slots.
        _profiles = MutableStateFlow(
            data?.profiles?.takeIf { it.size == PROFILE_COUNT } ?: defaults(ownerName())
        )
        // A stored index outside 0..3 resets to 0, so current never indexes past the list.
        _active = MutableStateFlow(
            data?.active?.takeIf { it in 0 until PROFILE_COUNT } ?: 0
        )
        profiles = _profiles.asStateFlow()
        active = _active.asStateFlow()
    }

    val current: Profile get() = _profiles.value[_active.value]

    /** Se ainda estiver no "Dono" padrão, adota o primeiro nome da conta. */
    fun adoptOwnerName(customerName: String) {
        val name = defaults(customerName)[0].name
        // Only replaces the default name, so a name the user chose is kept.
        if (_profiles.value[0].name == "Dono" && name != "Dono") {
            update(0, name, _profiles.value[0].avatar)
        }
    }

    /** Each start begins on the owner's profile; names, avatars and revealed slots stay. */
    fun wipeOnStartup() = select(0)

    fun select(id: Int) {
        if (id in 0 until PROFILE_COUNT) {
            _active.value = id
            persist()
        }
    }

    fun update(id: Int, name: String, avatar: Int) {
        val old = _profiles.value.getOrNull(id) ?: return
        // The name is trimmed and cut to 15 chars, and a blank one keeps the old name. An avatar
        // outside 0..31 keeps the old avatar.
        val cleanName = name.trim().take(PROFILE_NAME_MAX).ifBlank { old.name }
        val cleanAvatar = if (avatar in 0 until AVATAR_COUNT) avatar else old.avatar
        _profiles.value = _profiles.value.map {
            if (it.id == id) it.copy(name = cleanName, avatar = cleanAvatar) else it
        }
        persist()
    }

    /** Torna visível o próximo perfil oculto; devolve o id revelado (ou null se não houver oculto). */
    fun addProfile(): Int? {
        // Slots are revealed in id order; returns null once all four are shown.
        val hidden = _profiles.value.firstOrNull { !it.shown } ?: return null
        _profiles.value = _profiles.value.map {
            if (it.id == hidden.id) it.copy(visible = true) else it
        }
        persist()
        return hidden.id
    }

    private fun persist() {
        storage.save(
            appJson.encodeToString(
                ProfilesData.serializer(),
                ProfilesData(_profiles.value, _active.value),
            )
        )
    }

    companion object {
        fun defaults(ownerName: String): List<Profile> {
            // Example: "  ABC def" becomes "Abc"; blank input yields "Dono".
            val first = ownerName.trim().substringBefore(' ')
                .lowercase().replaceFirstChar { it.uppercase() }
                .take(PROFILE_NAME_MAX).ifBlank { "Dono" }
            return listOf(
                Profile(0, first, 20),
                Profile(1, "Perfil 2", 21),
                Profile(2, "Perfil 3", 17),
                // Perfil Kids por padrão (fica oculto até ser ativado).
                Profile(3, "Kids", 0, visible = false),
            )
        }
    }
}
