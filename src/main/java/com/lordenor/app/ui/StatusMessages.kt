package com.lordenor.app.ui

/**
 * Mensagens em português simples para cada status de ativação.
 */
object StatusMessages {

    /**
     * Any status not listed, including an empty string, gets the generic retry message.
     */
    fun forStatus(status: String): String = when (status) {
        "invalid" -> "Código inválido. Confira e digite de novo."
        "expired" -> "Seu plano venceu. Fale com o suporte para renovar."
        "blocked" -> "Este código está bloqueado. Fale com o suporte."
        "device_limit" -> "Este código já está em uso em outro aparelho."
        "device_unknown" -> "Este aparelho foi desconectado. Digite o código de novo."
        "offline" -> "Sem conexão com a internet. Verifique e tente de novo."
        "no_server" -> "Servidor em manutenção. Tente novamente em alguns minutos."
        "rate_limited" -> "Muitas tentativas. Aguarde 15 minutos."
        else -> "Não foi possível ativar agora. Tente novamente."
    }

    /** Monta o link do WhatsApp de suporte a partir do número; null se tiver menos de 10 dígitos. */
    fun whatsappLink(number: String): String? {
        // Drops every non-digit, so "(11) 1234-5678" becomes "1112345678".
        val digits = number.filter { it.isDigit() }
        // That example has exactly 10 digits and is accepted; 9 digits returns null.
        if (digits.length < 10) return null
        return "https://wa.me/$digits"
    }
}
