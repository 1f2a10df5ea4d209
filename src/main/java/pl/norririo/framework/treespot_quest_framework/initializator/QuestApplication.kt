package pl.norririo.framework.treespot_quest_framework.initializator

/**
 * Holds the quests' set-up, which the application hands over when it starts.
 */
object QuestApplication {
    lateinit var initializator: QuestInitializator

    fun initialize(initializator: QuestInitializator) {
        this.initializator = initializator
    }
}
