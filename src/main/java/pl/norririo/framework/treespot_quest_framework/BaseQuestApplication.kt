package pl.norririo.framework.treespot_quest_framework

import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

/**
 * An application that offers quests gives their settings.
 */
interface BaseQuestApplication {
    val questSettings: AbstractQuestSettings
}
