/*
 * Status strings the server sends; only OK's tag is compared.
 */
package pl.norririo.framework.treespot_quest_user_account.network.factory

enum class ServerStatusCode(val tag: String) {
    OK("OK"),
    ERROR("ERROR")
}
