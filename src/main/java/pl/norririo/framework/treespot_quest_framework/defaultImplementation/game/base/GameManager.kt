package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base

import com.google.gson.Gson

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.library.units_library.time.Second

/**
 * Plays one game's tasks in order: each is answered (right or wrong) or skipped; the end writes
 * the game's play. The game's own score counts only when no help led the player to it.
 */
class GameManager(
    val questGame: QuestGame,
    val tasks: List<QuestTask>,
    private val repository: QuestPlayGameRepository,
    private val helpUsed: QuestPlayGame.HelpUsed
) {
    private val timeStart = now()
    private val completion = mutableListOf<QuestPlayGame.TaskCompletion>()
    var index = 0
        private set
    var result = TaskResult.NORMAL
        private set

    val currentTask: QuestTask? get() = tasks.getOrNull(index)

    fun answer(solved: Boolean, answers: List<String>) {
        val task = currentTask ?: return
        if (result != TaskResult.NORMAL) return
        completion += QuestPlayGame.TaskCompletion(task.id, false, solved, answers)
        result = if (solved) TaskResult.SUCCESS else TaskResult.FAIL
    }

    /** Skips the task when it has no answer, and moves on; false when no task is left. */
    fun next(): Boolean {
        val task = currentTask ?: return false
        if (result == TaskResult.NORMAL) completion += QuestPlayGame.TaskCompletion(task.id, true, false, emptyList())
        result = TaskResult.NORMAL
        index++
        return currentTask != null
    }

    /** Writes the game's play, replacing an earlier play of the game, and returns it. */
    fun finish(): QuestPlayGame {
        val solved = completion.filter { it.isSolved }.map { it.taskId }
        val scoreTasks = tasks.filter { it.id in solved }.sumOf { it.score }
        val questPlayId = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()).findQuestPlayByQuestId(questGame.questId)?.id ?: 0
        val playGame = QuestPlayGame(
            id = repository.findQuestPlayGameByQuestGameId(questGame.id)?.id ?: 0,
            questId = questGame.questId,
            questPlayId = questPlayId,
            questGameId = questGame.id,
            scoreTasks = scoreTasks,
            taskSkipped = completion.count { it.skipped },
            timeStart = timeStart,
            timeEnd = now(),
            taskCompletion = Gson().toJson(completion),
            helpUsed = helpUsed,
            markerShown = helpUsed != QuestPlayGame.HelpUsed.NO_HELP,
            tasksSolved = solved.size,
            score = scoreTasks + if (helpUsed == QuestPlayGame.HelpUsed.NO_HELP) questGame.score else 0
        )
        return if (playGame.id == 0) repository.saveQuestPlayGame(playGame).blockingGet()
        else playGame.also { repository.updateQuestPlayGame(it) }
    }

    private fun now() = Second(System.currentTimeMillis() / 1000)
}
