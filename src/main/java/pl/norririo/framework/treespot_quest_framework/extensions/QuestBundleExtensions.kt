/*
 * Puts quests, plays and games into a Bundle, and reads the quest id, the game and the play of a
 * game back, under fixed string keys. Each put returns the same Bundle, so puts can be chained.
 */
package pl.norririo.framework.treespot_quest_framework.extensions

import android.os.Bundle

import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame

/**
 * The put and get functions below share these keys, so a get finds only what the matching put
 * stored.
 */
private const val QUEST_ID_KEY = "questId"
private const val QUEST_KEY = "quest"
private const val QUEST_PLAY_KEY = "questPlay"
private const val QUEST_PLAY_GAMES_KEY = "questPlayGames"
private const val GAME_KEY = "game"
private const val PLAY_GAME_KEY = "playGame"

/**
 * getQuestId prefers this int over the parcelled Quest. With putQuestId(5) and a quest whose id is
 * 7, it gives 5.
 */
fun Bundle.putQuestId(id: Int): Bundle = apply { putInt(QUEST_ID_KEY, id) }

/** The quest id, or the id of the quest put whole; 0 when there is neither. */
fun Bundle.getQuestId(): Int = getInt(QUEST_ID_KEY, getParcelable<Quest>(QUEST_KEY)?.id ?: 0)

fun Bundle.putQuest(quest: Quest): Bundle = apply { putParcelable(QUEST_KEY, quest) }

fun Bundle.putQuestPlay(questPlay: QuestPlay): Bundle = apply { putParcelable(QUEST_PLAY_KEY, questPlay) }

/**
 * Copies the list into an ArrayList, the type putParcelableArrayList takes.
 */
fun Bundle.putQuestPlayGames(questPlayGames: List<QuestPlayGame>): Bundle =
    apply { putParcelableArrayList(QUEST_PLAY_GAMES_KEY, ArrayList(questPlayGames)) }

fun Bundle.putGame(game: QuestGame): Bundle = apply { putParcelable(GAME_KEY, game) }

/**
 * Null when no game was put under the key.
 */
fun Bundle.getGame(): QuestGame? = getParcelable(GAME_KEY)

fun Bundle.putPlayGame(playGame: QuestPlayGame): Bundle = apply { putParcelable(PLAY_GAME_KEY, playGame) }

fun Bundle.getPlayGame(): QuestPlayGame? = getParcelable(PLAY_GAME_KEY)
