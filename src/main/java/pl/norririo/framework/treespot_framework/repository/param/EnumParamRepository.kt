/*
 * Loads enumerated params from the content database through the Repository base, read by
 * EnumParamConverter, and adds no queries of its own.
 */
package pl.norririo.framework.treespot_framework.repository.param

import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.converters.EnumParamConverter
import pl.norririo.framework.treespot_framework.entities.param.EnumParam

class EnumParamRepository : Repository<EnumParam>(EnumParamConverter(), TreespotDatabaseManager)
