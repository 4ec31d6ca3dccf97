/*
 * Builds the current question's header: its 1-based number out of 15 and its prize label.
 */
package hu.miridex.milliomos.game

import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS
import hu.miridex.milliomos.logic.SingleGame

object GameLayoutHelper {
    fun getQuestionDesc(game: SingleGame): String {
        val amount = LEVEL_AMOUNT_STRINGS[game.currentQuestionIndex]
        // The zero-based index is shown plus one, so index 0 reads "1/15".
        return "🔸 ${game.currentQuestionIndex + 1}/15. kérdés $amount-ért! 🔸"
    }
}
