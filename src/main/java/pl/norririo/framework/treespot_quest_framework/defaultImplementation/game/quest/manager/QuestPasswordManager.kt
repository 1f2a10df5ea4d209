package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager

/**
 * A quest's password as the player sees it: "_" for each letter still hidden, spaces kept.
 */
object QuestPasswordManager {
    const val HIDDEN = '_'

    /** True when the password has letters and none is hidden. */
    fun isPasswordFilled(password: String): Boolean = password.isNotBlank() && !password.contains(HIDDEN)

    /** The full password with every letter hidden. */
    fun preparePassword(password: String): String = password.map { if (it == ' ') ' ' else HIDDEN }.joinToString("")

    /**
     * Reveals the share of the letters that the game at gameIndex of gameCount games gives: every
     * gameCount-th letter from gameIndex on.
     */
    fun revealLetters(fullPassword: String, password: String, gameIndex: Int, gameCount: Int): String {
        val current = password.takeIf { it.length == fullPassword.length } ?: preparePassword(fullPassword)
        val letters = fullPassword.indices.filter { fullPassword[it] != ' ' }
        return current.mapIndexed { i, c ->
            val letter = letters.indexOf(i)
            if (letter != -1 && letter % gameCount.coerceAtLeast(1) == gameIndex) fullPassword[i] else c
        }.joinToString("")
    }
}
