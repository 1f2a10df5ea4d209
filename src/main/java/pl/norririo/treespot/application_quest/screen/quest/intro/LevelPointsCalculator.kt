package pl.norririo.treespot.application_quest.screen.quest.intro

import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel

/**
 * An object responsible for calculation of user level, progress and points to obtain the next level at the user profile.
 * @param levels list of available levels. Please note that this list has to be already sorted.
 */
class LevelPointsCalculator(private val levels: List<QuestLevel>) {

    /**
     * Recalculates following properties - level, progress and points to obtain next level.
     */
    fun calculate(score: Int): UserInfo {
        // -1 when the score reaches every level; a score below the first level gives 0.
        val currentLevelIndex = levels.indexOfFirst { it.minValue > score }
        // getOrNull(-1) is null, so at the top level there is no next level.
        val nextLevel = levels.getOrNull(currentLevelIndex)
        val levelJustBefore = levels.lastOrNull { it.minValue <= score }
        val scoreFromLastLevel = score - (levelJustBefore?.minValue ?: 0)
        val scoreRange = if (nextLevel == null) {
            scoreFromLastLevel
        } else {
            val twoLevelsBefore = levels.getOrNull(currentLevelIndex - 1)
            val leastScore = twoLevelsBefore?.minValue ?: 0
            // Example: minValues [0, 100, 250], score 130: range 250 - 100 = 150, progress 30 /
            // 150 = 20%, missing 120, level 2.
            nextLevel.minValue - leastScore
        }
        val progress = if (nextLevel != null) {
            // Guards the division when the range is zero.
            if (scoreRange != 0) {
                100.0 * (scoreFromLastLevel.toFloat() / scoreRange)
            } else {
                0.0
            }
        } else {
            100.0
        }
        val missingPoints = nextLevel?.minValue?.let { it - score }
        // -1 means past the last level, so it reports levels.size.
        val resultLevel = if (currentLevelIndex == -1) levels.size else currentLevelIndex
        return UserInfo(
            level = resultLevel,
            points = score,
            progress = progress.toFloat(),
            missingPoints = missingPoints
        )
    }
}
