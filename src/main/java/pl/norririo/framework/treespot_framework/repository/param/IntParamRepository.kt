package pl.norririo.framework.treespot_framework.repository.param

import io.reactivex.Single

import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.converters.IntParamConverter
import pl.norririo.framework.treespot_framework.entities.param.IntParam
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** The numeric params of one item. */
class IntParamRepository(private val itemId: Int) : Repository<IntParam>(IntParamConverter(), TreespotDatabaseManager) {

    /** Fails with NoSuchElementException when the item has no value for the param. */
    fun loadParam(paramId: Int): Single<IntParam> = getAndConvertItem(
        RawSql(
            "SELECT item_id, param_id, value FROM int_param WHERE item_id = ? AND param_id = ?",
            listOf(itemId.toString(), paramId.toString())
        )
    )
}
