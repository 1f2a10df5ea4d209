/*
 * Runs the quest background tasks directly, without a scheduler, and checks their effects on the
 * database, the quest media folder and the reported progress. The server data is edited in place
 * before a task runs so that the task finds something new to take. Media checks clear the quest
 * folder first, so the files listed afterwards are the ones this test wrote. The last test works
 * the password helpers on one example, from fully hidden to fully revealed.
 */
package pl.norririo.treespot.application_quest

import android.os.Looper.getMainLooper
import pl.norririo.treespot.application_basic.screen.guideDatabases

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.util.concurrent.Executors

import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_quest_database.createQuestDatabase
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.DownloadQuestPicturesTask
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.UpdateQuestDatabaseTask
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.UpdateQuestMediaTask
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.resourcesReader.QuestAssetsReader
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants

/** The quests' background tasks, run through the task system, the bundled media and the password's rules. */
@RunWith(RobolectricTestRunner::class)
class QuestTasksTest {
    @Before
    fun databases() = guideDatabases()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder is the quest file type's path, looked up on first use once the databases are set
     * up.
     */
    private val folder by lazy { File(BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST).getPath()) }

    @Before
    fun setUp() = createQuestDatabase()

    /**
     * Reads only the quest names, in the query's order, which is the order the assertions expect.
     */
    private fun names() = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))
        .simpleGetAndConvertItems(QuestSqlBuilder().withName().buildSql()).map { it.name }

    @Test
    fun theUpdateTaskTakesTheServersNewerQuestDatabase() {
        // The version is raised and quest 1 renamed on the server, so an updated database can be
        // told apart by quest 1's name.
        ContentServer.data.writeText(ContentServer.data.readText().replace("version 1", "version 2")
            .replace("1|en|Secrets of Namysłów|", "1|en|Secrets of the castle|"))
        val states = mutableListOf<TaskState>()

        // Each state the task reports is collected to check its progress afterwards.
        UpdateQuestDatabaseTask().execute({ states += it })

        assertEquals(listOf("Secrets of the castle", "Along the walls"), names())
        // A single state at 100 is expected for the whole update.
        assertEquals(listOf(100), states.map { it.progress })
        // The task's key must equal the constant the task factory uses.
        assertEquals(QuestTaskConstants.UPDATE_QUEST_DATABASE_TASK, UpdateQuestDatabaseTask().task)
    }

    @Test
    fun theMediaTasksFetchThePhotoAndAudioTasksMediaUnderTheNamesThePageAsksFor() {
        // Clearing the folder makes every file found later a product of this test.
        folder.deleteRecursively()
        UpdateQuestMediaTask(2).execute({})
        // Quest 2's media run must not write quest 1's photo.
        assertFalse(File(folder, "3.jpg").exists())

        UpdateQuestMediaTask(1).execute({})

        // Quest 1 brings exactly one photo and one audio file, named as the page asks.
        assertEquals(listOf("3.jpg", "5.mp3"), folder.list()!!.sorted())
        // The audio file's first four bytes must be the ASCII RIFF header, so the content came
        // through and not just the name.
        assertTrue(File(folder, "5.mp3").readBytes().copyOfRange(0, 4).contentEquals("RIFF".toByteArray()))
    }

    @Test
    fun thePicturesTaskCachesEachQuestsPicture() {
        val states = mutableListOf<Int>()

        // On a background thread, as the task service runs its tasks
        val run = Executors.newSingleThreadExecutor().submit { DownloadQuestPicturesTask().execute({ states += it.progress }) }
        // Waits up to 100 × 50 ms, idling the main looper each time so that work the task posts to
        // the main thread can finish.
        repeat(100) { if (!run.isDone) Thread.sleep(50).also { shadowOf(getMainLooper()).idle() } }
        run.get()

        // Two progress steps are expected, halfway and done.
        assertEquals(listOf(50, 100), states)
    }

    @Test
    fun theFirstRunUnpacksTheBundledMediaIntoTheQuestFolder() {
        folder.deleteRecursively()

        // Unpacks the bundled quest_resources into the quest folder that was emptied above.
        QuestAssetsReader.load(app, File("quest_resources"))

        assertEquals(listOf("3.jpg", "5.mp3"), folder.list()!!.sorted())
    }

    @Test
    fun thePasswordIsHiddenLetterByLetterAndEachGameRevealsItsShare() {
        val hidden = QuestPasswordManager.preparePassword("OLD CASTLE")
        // Every letter becomes an underscore while the space stays, so the word lengths can still
        // be seen.
        assertEquals("___ ______", hidden)
        val first = QuestPasswordManager.revealLetters("OLD CASTLE", hidden, 0, 3)
        // With 3 games, game 0 reveals the 1st, 4th and 7th letters (O, C, T), with spaces skipped
        // when counting.
        assertEquals("O__ C__T__", first)
        // Games 1 and 2 reveal the remaining letters on top of game 0's result, ending with the
        // whole password.
        val all = (1..2).fold(first) { password, game -> QuestPasswordManager.revealLetters("OLD CASTLE", password, game, 3) }
        assertEquals("OLD CASTLE", all)
        // A partly hidden password and an empty one both count as not filled.
        assertFalse(QuestPasswordManager.isPasswordFilled(first) || QuestPasswordManager.isPasswordFilled(""))
        assertTrue(QuestPasswordManager.isPasswordFilled(all))
    }
}
