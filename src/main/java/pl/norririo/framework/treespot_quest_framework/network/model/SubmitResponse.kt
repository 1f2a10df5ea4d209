/*
 * Reply to a game save; every field is nullable, so any of them may be absent.
 */
package pl.norririo.framework.treespot_quest_framework.network.model

data class SubmitResponse(
        val status: String?,
        val code: Int?,
        val message: String?,
        val token: String?,
        val errors: Map<String, List<String>>?
)
