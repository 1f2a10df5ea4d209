package pl.norririo.framework.treespot_quest_framework.repository

import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest

/** Quests, with their games through questGameRepository. */
class QuestRepository(val questGameRepository: QuestGameRepository) :
    Repository<Quest>(QuestConverter(), QuestDatabaseManager)
