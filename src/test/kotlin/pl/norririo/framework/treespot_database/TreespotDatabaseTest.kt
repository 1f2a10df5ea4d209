/*
 * Runs the real TreespotDatabaseManager under Robolectric against the local content server, whose
 * data is reset before each test. The tests cover reading a downloaded database in English through
 * the repositories and SQL builders, keeping planner entries across an update, applying an update
 * only when the published version changes, and the error result when the server cannot be reached.
 */
package pl.norririo.framework.treespot_database

import androidx.appcompat.app.AppCompatActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.param.EnumParamSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.framework.treespot_framework.repository.param.EnumParamRepository
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption.EQ
import pl.norririo.library.sqlbuilder.sorter.SortOption.ASC

@RunWith(RobolectricTestRunner::class)
class TreespotDatabaseTest {

    /** As the app's DatabaseSettings: country 42 from the content server, with the planner. */
    private class Settings(sourceUrl: String = "http://tourism.example/") : AbstractDatabaseSettings() {
        /**
         * The router values fill the abstract members; segment colour param 2 is the same param
         * the last assertion reads trail names from.
         */
        override val routerSettings = object : AbstractRouterSettings() {
            override val routerType = RouterType.GPX
            override val segmentColorParamId = 2
            override val selectedTripWidth = 3f
            override val selectedTripColor = 0
        }
        /**
         * The manager under test is the same object the tests call directly.
         */
        override val databaseManager: AbstractDatabaseManager = TreespotDatabaseManager
        /**
         * One configuration for country 42, with PlannerInterferer registered as in the app; the
         * planner test expects planned items to survive an update.
         */
        override val databaseConfigurations = listOf(
            DatabaseConfiguration(databaseCountry = 42, sourceUrl = sourceUrl, interferers = mutableListOf(PlannerInterferer))
        )
        override val multimediaTranslationEnabled = true
        override val itemWeightEnabled = true
    }

    @Before
    fun setUp() {
        // Restores the sample data that tests edit, so each test starts from version 1.
        ContentServer.reset()
        DatabaseApplication.application = RuntimeEnvironment.getApplication()
        // Application and settings are static and set before each test; the unreachable-server
        // test replaces settings afterwards.
        DatabaseApplication.settings = Settings()
    }

    /**
     * Places with their city and panorama flag, filtered to PLACE items, sorted by name and read
     * as simple items.
     */
    private fun places() = ItemRepository(SimpleItemConverter()).simpleGetAndConvertItems(
        ItemSqlBuilder().withSimple().withCity().withHasMultimediaType(MultimediaType.PANORAMA)
            .filterByType { EQ(it, ItemType.PLACE) }.sortByName { ASC(it) }.buildSql()
    )

    /**
     * Changes the text "version 1" in the sample data to "version 2", which is what makes the next
     * updateDatabase see a new version.
     */
    private fun publishVersion2() =
        ContentServer.data.writeText(ContentServer.data.readText().replace("version 1", "version 2"))

    @Test
    fun `the downloaded database reads in the chosen language`() {
        // A successful download is expected to report StructureFetchSuccess.
        assertTrue(TreespotDatabaseManager.createDatabase() is DatabaseFetchResult.StructureFetchSuccess)
        // The language is set after the download, and the names below come back in English.
        LanguageManager(Robolectric.buildActivity(AppCompatActivity::class.java).create().get())
            .setLanguage(null, "en")

        // Sorted by name; only the castle has a panorama.
        assertEquals(
            listOf("Church of Saints Peter and Paul" to false, "Namysłów Castle" to true, "Smogorzów Church" to false),
            places().map { it.name to it.hasPanorama }
        )
        // Item 1 with all its fields through the full converter; its photoId 101 then resolves to
        // a multimedia entry with an English title.
        val castle = ItemRepository(ItemConverter()).simpleGetAndConvertItem(
            ItemSqlBuilder().withAllForItem().filterById { EQ(it, 1) }.buildSql()
        )!!
        assertEquals(listOf("<p>A Gothic castle from the 14th century.</p>", "Namysłów", 101),
            listOf(castle.description, castle.city, castle.photoId))
        assertEquals("Castle courtyard", MultimediaRepository().loadMultimedia(101).blockingGet().title)
        // Places on trip 10 come back as items 1 and 2.
        val tripPlaces = ItemRepository(SimpleItemConverter()).loadItems(ConnectedItem.PlacesOnTrip.getSqlBuilder(10))
        assertEquals(listOf(1, 2), tripPlaces.blockingFirst().map { it.id })
        // Trips through item 2; the trip's length is read as 1.5.
        val trips = ItemRepository(SimpleTripConverter()).simpleGetAndConvertItems(
            ConnectedItem.TripsOnItem.getSqlBuilder(2).buildSql()
        )
        assertEquals(listOf("Monument trail" to 1.5), trips.map { it.name to it.length })
        assertEquals(listOf("Red trail", "Blue trail"), EnumParamRepository().simpleGetAndConvertItems(
            EnumParamSqlBuilder().withValue().withName().filterByParamId { EQ(it, 2) }.buildSql()
        ).map { it.name })
    }

    @Test
    fun `the planner outlives a new download`() {
        TreespotDatabaseManager.createDatabase()
        // Item 2 is planned before the new version is published.
        PlannerManager.addToPlanner(2)
        publishVersion2()

        // After the update, item 2 is expected to still be planned, both through the SQL planner
        // filter and through the observer.
        assertTrue(TreespotDatabaseManager.updateDatabase() is DatabaseFetchResult.StructureFetchSuccess)
        assertEquals(listOf(2), ItemRepository(SimpleItemConverter()).simpleGetAndConvertItems(
            ItemSqlBuilder().withSimple().filterByPlanner().buildSql()
        ).map { it.id })
        assertTrue(PlannerManager.observeItem(2).blockingFirst())
    }

    @Test
    fun `an update is applied only when the server has another version`() {
        TreespotDatabaseManager.createDatabase()
        val name = places().first { it.id == 1 }.name
        // Editing the data without changing the version must not reach the database: the result is
        // UpToDate, and the old name remains.
        ContentServer.data.writeText(ContentServer.data.readText().replace(name, "Renamed"))
        assertTrue(TreespotDatabaseManager.updateDatabase() is DatabaseFetchResult.UpToDate)
        assertEquals(name, places().first { it.id == 1 }.name)

        publishVersion2()
        // Once the version changes, the update also brings in the earlier edit.
        assertTrue(TreespotDatabaseManager.updateDatabase() is DatabaseFetchResult.StructureFetchSuccess)
        assertEquals("Renamed", places().first { it.id == 1 }.name)
    }

    @Test
    fun `an unreachable server gives the error result`() {
        // With settings pointed at a host that does not answer, both create and update return
        // Error rather than throwing.
        DatabaseApplication.settings = Settings("http://unreachable.example/")
        assertTrue(TreespotDatabaseManager.createDatabase() is DatabaseFetchResult.Error)
        assertTrue(TreespotDatabaseManager.updateDatabase() is DatabaseFetchResult.Error)
    }
}
