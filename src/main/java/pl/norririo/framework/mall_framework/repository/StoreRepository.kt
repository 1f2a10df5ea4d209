/*
 * Exposes two relays that turn a submitted SqlBuilder into Store entities: each builder is
 * rendered to SQL and run through the base Repository's read helpers against
 * TreespotDatabaseManager, yielding either a list or a single Store.
 */
package pl.norririo.framework.mall_framework.repository

import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.mall_framework.converter.StoreConverter
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

class StoreRepository
constructor(converter: StoreConverter = StoreConverter()) : Repository<Store>(converter, TreespotDatabaseManager) {

    // flatMapSingle merges queries as they finish, so results can arrive in a different order than
    // the builders were pushed.
    val storeListCreator = BiRxRelay<SqlBuilder, List<Store>> { subject ->
        subject.map { it.buildSql() }
                .flatMapSingle { getAndConvertItems(it) }
    }

    val storeCreator = BiRxRelay<SqlBuilder, Store> { subject ->
        subject.map { it.buildSql() }
                .flatMapSingle { getAndConvertItem(it) }
    }
}
