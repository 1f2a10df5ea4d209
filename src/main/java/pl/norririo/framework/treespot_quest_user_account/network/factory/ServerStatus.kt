/*
 * Models the status field that separates success from server-reported failure.
 */
package pl.norririo.framework.treespot_quest_user_account.network.factory

data class ServerStatus(val status: String) {

    fun isOK() = status == ServerStatusCode.OK.tag
}
