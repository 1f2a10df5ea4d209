/*
 * Declares how quest plays are stored: saving through a Single, removing by the play's id or by
 * the quest's id, updating, lookups by quest, and a LiveData of quest changes.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import androidx.lifecycle.LiveData

import io.reactivex.Single

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay

/** Keeps the player's plays of quests. */
interface PlayRepository {
    fun saveQuestPlay(questPlay: QuestPlay): Single<QuestPlay>
    fun removeQuestPlay(id: Int)
    /**
     * Takes a quest id, while removeQuestPlay takes the play's own id.
     */
    fun removeQuestPlayByQuestId(id: Int)
    fun updateQuestPlay(questPlay: QuestPlay)
    fun findOrCreateQuestPlay(quest: Quest): QuestPlay?
    fun findQuestPlayByQuestId(id: Int): QuestPlay?
    fun observeQuestChanges(): LiveData<Boolean>
}
