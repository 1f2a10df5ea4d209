package pl.norririo.treespot.application_quest.screen.quest.summary

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractQuestSummaryViewModel

/** A finished quest's summary. */
class QuestSummaryViewModel : AbstractQuestSummaryViewModel()
