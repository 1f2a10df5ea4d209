/*
 * Robolectric tests of the quest repositories on a quest database that is created and filled from
 * the content server before each test. They read quests, games, tasks and levels from that data.
 * They check that plays and play games saved by the player survive a database update, and that a
 * play's state follows its start and end times. A third test checks that the quiz repository
 * writes back an updated play game.
 */
package pl.norririo.framework.treespot_quest_database

import org.junit.Assert.assertEquals
import pl.norririo.treespot.application_basic.screen.guideDatabases
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestLevelRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuizPlayGameRepository
import pl.norririo.library.units_library.time.Second

@RunWith(RobolectricTestRunner::class)
class QuestDatabaseTest {
    @Before
    fun databases() = guideDatabases()


    /**
     * One instance serves the game lookups and is also handed to QuestRepository.
     */
    private val games = QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))
    private val plays by lazy { QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()) }
    private val playGames by lazy { QuestPlayGameRepository(QuestDatabaseManager) }

    /**
     * createQuestDatabase resets the content server, creates the quest database and runs one
     * update to fill it.
     */
    @Before
    fun setUp() = createQuestDatabase()

    @Test
    fun questsGamesTasksAndLevelsComeFromTheContentServerInTheLocalesLanguage() {
        val quests = QuestRepository(games).simpleGetAndConvertItems(QuestSqlBuilder().withAll().buildSql())
        // Lists compare element by element, so the order of the rows is part of the check.
        assertEquals(listOf("Secrets of Namysłów" to "OLD CASTLE", "Along the walls" to "WALLS"), quests.map { it.name to it.password })
        val questGames = games.findGamesByQuestId(1)
        assertEquals(listOf("Town hall", "Castle", "Kraków Gate"), questGames.map { it.name })
        // Index 1 is the second game, Castle: a photo task then a QR task, worth at most 15 points
        // together.
        assertEquals(listOf(QuestTaskType.Photo, QuestTaskType.Qr), questGames[1].tasks!!.map { it.type })
        assertEquals(15, questGames[1].maxTasksScore)
        assertEquals(listOf("Beginner" to 0, "Explorer" to 50, "Master" to 150),
            QuestLevelRepository().simpleGetAndConvertItems(QuestLevelSqlBuilder().withAll().buildSql()).map { it.name to it.minValue })
    }

    @Test
    fun thePlayersPlaysOutliveAnUpdateAndTheirStateFollowsTheTimes() {
        // A play with a start time and no end time. Saving returns the stored play, and the play
        // game then refers to its id.
        val play = plays.saveQuestPlay(QuestPlay(questId = 1, timeStart = Second(100), password = "_____ _____")).blockingGet()
        val game = playGames.saveQuestPlayGame(QuestPlayGame(questId = 1, questPlayId = play.id, questGameId = 1, score = 20)).blockingGet()
        // A start time without an end time gives STARTED.
        assertEquals(QuestPlay.QuestState.STARTED, plays.findQuestPlayByQuestId(1)!!.state)
        // replace changes every occurrence of the version in the server data, so the next update
        // fetches a new structure that the player's tables must survive.
        ContentServer.data.writeText(ContentServer.data.readText().replace("version 1", "version 2"))

        // The update runs in any case, since assert's argument is evaluated before the call; only
        // the result check depends on JVM assertions being on.
        assert(QuestDatabaseManager.updateDatabase() is DatabaseFetchResult.StructureFetchSuccess)

        // Equality with the values returned on save shows the update left the player's rows as
        // they were.
        assertEquals(play, plays.findQuestPlayByQuestId(1))
        assertEquals(game, playGames.findQuestPlayGameByQuestGameId(1))
        // Adding an end time of 200 to the play that started at 100 changes its state to FINISHED.
        plays.updateQuestPlay(play.copy(timeEnd = Second(200)))
        assertEquals(QuestPlay.QuestState.FINISHED, plays.findQuestPlayByQuestId(1)!!.state)
        // A play built without a start time is NOT_STARTED.
        assertEquals(QuestPlay.QuestState.NOT_STARTED, QuestPlay(questId = 2).state)
        // Only game 1 got a play game, so game 2 has none.
        assertNull(playGames.findQuestPlayGameByQuestGameId(2))
    }

    @Test
    fun theQuizRepositoryWritesAnUpdatedGamesPlay() {
        // The quiz repository writes to the same QuestDatabaseManager that playGames reads from.
        val quiz = QuizPlayGameRepository(QuestDatabaseManager)
        quiz.saveQuestPlayGame(QuestPlayGame(questGameId = 1)).blockingGet()
        val game = playGames.findQuestPlayGameByQuestGameId(1)!!
        // The copy changes the task score and end time; what is read back must equal it in every
        // field.
        quiz.updateQuestPlayGame(game.copy(scoreTasks = 10, timeEnd = Second(300)))
        assertEquals(game.copy(scoreTasks = 10, timeEnd = Second(300)), playGames.findQuestPlayGameByQuestGameId(1))
    }
}
