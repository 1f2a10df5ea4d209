package pl.norririo.framework.treespot_quest_framework.entities.play

import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.parcel.Parcelize

import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.units_library.time.Second

/**
 * The player's play of one game of a quest. taskCompletion is a JSON list of
 * {taskId, skipped, isSolved, answers}; score is the game's score with its tasks and bonus.
 */
@Parcelize
data class QuestPlayGame(
    val id: Int = 0,
    val questId: Int = 0,
    val questPlayId: Int = 0,
    val questGameId: Int,
    var scoreTasks: Int = 0,
    var taskSkipped: Int = 0,
    var timeStart: Second = Second(0),
    var timeEnd: Second = Second(0),
    var scoreBonus: Int = 0,
    var taskCompletion: String = "[]",
    var helpUsed: HelpUsed = HelpUsed.NO_HELP,
    var markerShown: Boolean = false,
    var tasksSolved: Int = 0,
    var score: Int = 0
) : IdentifiableEntity, Parcelable {

    val scoreGame: Int
        get() = score

    /** The help taken on the way to the game: 0 none, 1 the marker shown, 2 led to the game. */
    val hintUsed: Int
        get() = helpUsed.ordinal

    fun loadTaskCompletion(): List<TaskCompletion>? =
        Gson().fromJson(taskCompletion, object : TypeToken<List<TaskCompletion>>() {}.type)

    override fun equalsById(other: IdentifiableEntity) = other is QuestPlayGame && other.id == id

    class TaskCompletion(val taskId: Int, val skipped: Boolean, val isSolved: Boolean, val answers: List<String>)

    enum class HelpUsed { NO_HELP, SHOW_MARKER, MOVE_TO_GAME }
}
