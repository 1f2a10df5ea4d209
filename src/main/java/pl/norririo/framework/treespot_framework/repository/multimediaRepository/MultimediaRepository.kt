/*
 * Reads multimedia records from the content database, converted by MultimediaConverter.
 * loadMultimedia selects the one record matching an id, together with its item id, type, role,
 * author and title columns, as a Single.
 */
package pl.norririo.framework.treespot_framework.repository.multimediaRepository

import io.reactivex.Single

import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.converters.MultimediaConverter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class MultimediaRepository : Repository<Multimedia>(MultimediaConverter(), TreespotDatabaseManager) {

    /** One multimedia with its type, author and title. */
    fun loadMultimedia(id: Int): Single<Multimedia> = getAndConvertItem(
        MultimediaSqlBuilder().withItemId().withType().withRole().withAuthor().withTitle()
            .filterById { FilterOption.EQ(it, id) }
            .buildSql()
    )
}
