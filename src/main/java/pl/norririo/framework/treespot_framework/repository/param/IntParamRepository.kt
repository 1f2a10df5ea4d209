package pl.norririo.framework.treespot_framework.repository.param

import io.reactivex.Single

import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.converters.IntParamConverter
import pl.norririo.framework.treespot_framework.entities.param.IntParam
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** The numeric params of one item. */
class IntParamRepository(private val itemId: Int) : Repository<IntParam>(IntParamConverter(), TreespotDatabaseManager) {

    /** An item with no value for the param reads as 0, since the detail screen asks every item. */
    fun loadParam(paramId: Int): Single<IntParam> = getAndConvertItem(
        RawSql(
            "SELECT item_id, param_id, value FROM int_param WHERE item_id = ? AND param_id = ?",
            listOf(itemId.toString(), paramId.toString())
        )
    ).onErrorResumeNext { if (it is NoSuchElementException) Single.just(IntParam(itemId, paramId, 0)) else Single.error(it) }
}
