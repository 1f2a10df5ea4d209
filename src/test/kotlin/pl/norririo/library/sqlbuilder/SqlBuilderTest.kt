/*
 * Robolectric tests of SqlBuilder through a small TripBuilder for a trip table with translated
 * names and plays. The same query is checked twice: as text with its bound arguments, and by
 * running it on an in-memory SQLite database. The trips there are chosen to fall on each side of
 * every join, filter and sort.
 */
package pl.norririo.library.sqlbuilder

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

@RunWith(RobolectricTestRunner::class)
class SqlBuilderTest {

    /**
     * Supplies the table and id column. Each of its methods adds to the joins, columns, filter or
     * sorter and returns the builder, so calls chain.
     */
    private class TripBuilder : SqlBuilder() {
        override val tableName = "trip"
        override fun idColumn() = "trip.id"

        /**
         * Inner join on the translation in one language, passed as a bound argument, adding the
         * name column.
         */
        fun withName(lang: String) = apply {
            joins += InnerJoin("trip_translation", "trip.id", "trip_translation.trip_id",
                Where.SimpleWhere("trip_translation.lang = ?", lang))
            columns += "trip_translation.name"
        }

        /**
         * A left outer join keeps trips without plays, and a trip with several plays gives several
         * rows until DISTINCT merges them.
         */
        fun withPlay() = apply { joins += LeftOuterJoin("play", "play.trip_id", "trip.id") }
        fun filterByDifficulty(option: FilterOption) = apply { filterCreator.addToFilter(option) }
        fun filterByDuration(func: (String) -> FilterOption) = apply { filterCreator.addToFilter("trip.duration", func) }
        fun sortByDuration(func: (String) -> SortOption) = apply { sortCreator.addToSorter("trip.duration", func) }
        fun sortByName(func: (String) -> SortOption) = apply { sortCreator.addToSorter(func("trip_translation.name")) }
    }

    /**
     * addOr's return value goes unused, yet the OR appears in the SQL, so the option it is called
     * on is changed.
     */
    private fun difficultyOneOrThree(): FilterOption {
        val option = FilterOption.EQ("trip.difficulty", 1)
        option.addOr(FilterOption.EQ("trip.difficulty", 3)) // the result may be ignored
        return option
    }

    /**
     * withName is called twice, yet the SQL holds one join and one name column. Duration is
     * bounded to between 9 and 60, exclusive, by chaining addAnd onto the GT option.
     */
    private fun query() = TripBuilder().withName("pl").withName("pl").withPlay()
        .filterByDifficulty(difficultyOneOrThree())
        .filterByDuration { FilterOption.GT(it, 9).addAnd(FilterOption.LT(it, 60)) }
        .sortByDuration { SortOption.DESC(it) }.sortByName { SortOption.ASC(it) }

    @Test
    fun buildsJoinsFiltersAndSortingWithBoundValues() {
        val sql = query().buildSql()
        assertEquals(
            "SELECT DISTINCT trip.id, trip_translation.name FROM trip" +
                " INNER JOIN trip_translation ON trip.id = trip_translation.trip_id AND (trip_translation.lang = ?)" +
                " LEFT OUTER JOIN play ON play.trip_id = trip.id" +
                " WHERE (trip.difficulty = ? OR trip.difficulty = ?) AND (trip.duration > ? AND trip.duration < ?)" +
                " ORDER BY trip.duration DESC, trip_translation.name ASC", sql.sql)
        // Arguments follow the clauses in order, all as text: the join's language, difficulties 1
        // and 3, then durations 9 and 60.
        assertEquals(listOf("pl", "1", "3", "9", "60"), sql.args)
        // With nothing added, the query is the id column alone, and removeDistinct drops DISTINCT.
        assertEquals("SELECT trip.id FROM trip", TripBuilder().removeDistinct().buildSql().sql)
    }

    @Test
    fun queryRunsOnSqlite() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE trip (id INTEGER, difficulty INTEGER, duration INTEGER)")
        db.execSQL("CREATE TABLE trip_translation (trip_id INTEGER, lang TEXT, name TEXT)")
        db.execSQL("CREATE TABLE play (trip_id INTEGER)")
        // Trips 1 (difficulty 1, 30) and 3 (difficulty 3, 50) pass. Trip 2 has difficulty 2 and
        // trip 4 lasts 90. Trip 5 has only an English name, so the join on pl drops it.
        db.execSQL("INSERT INTO trip VALUES (1, 1, 30), (2, 2, 30), (3, 3, 50), (4, 3, 90), (5, 1, 20)")
        db.execSQL("INSERT INTO trip_translation VALUES (1, 'pl', 'A'), (3, 'pl', 'C'), (3, 'en', 'X'), (5, 'en', 'E')")
        // Trip 3 has two plays, but DISTINCT keeps it once, and descending duration puts C (50)
        // before A (30).
        db.execSQL("INSERT INTO play VALUES (3), (3)")
        val sql = query().buildSql()
        // Column 1 is the name, after trip.id.
        val names = db.rawQuery(sql.sql, sql.args.toTypedArray()).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList()
        }
        assertEquals(listOf("C", "A"), names)
    }
}
