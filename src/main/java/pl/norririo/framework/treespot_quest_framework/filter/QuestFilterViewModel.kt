package pl.norririo.framework.treespot_quest_framework.filter

import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

/** The quest list's filter panel. */
class QuestFilterViewModel : BaseFilterViewModel()
