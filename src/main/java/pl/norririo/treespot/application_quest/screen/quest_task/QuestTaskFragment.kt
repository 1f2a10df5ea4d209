package pl.norririo.treespot.application_quest.screen.quest_task

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.treespot.application_basic.screen.ar.ArActivity

/** A task's page; an AR task opens the guide's AR screen. */
class QuestTaskFragment : AbstractQuestTaskFragment() {
    override val arScreen = ArActivity::class.java
}
