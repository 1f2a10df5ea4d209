/*
 * Contract for persisting a list of quest models; implementations decide how they are stored.
 */
package pl.norririo.framework.treespot_quest_user_account.signIn.model

interface QuestSaver {
    fun convertAndSave(questModels: List<QuestModel>)
}
