/*
 * Defines the activity that hosts the outdoor game intro screen. It hands the base activity a
 * terrain-games type, a QuestIntroFragment as content, a title from a string resource and an
 * inflater.
 */
package pl.norririo.treespot.application_quest.screen.quest.intro

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

/**
 * An entry point of the outdoor game part [QuestIntroActivity]
 */
class QuestIntroActivity : BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestIntroFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)

    /**
     * by lazy builds the CoreInflater on first access, so it gets this activity as its argument
     * only once the activity exists.
     */
    override val inflater: CoreInflater by lazy { CoreInflater(this) }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the base back handling has finished.
        moveToIntro()
    }
}
