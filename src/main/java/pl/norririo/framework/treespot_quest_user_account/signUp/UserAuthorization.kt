package pl.norririo.framework.treespot_quest_user_account.signUp

/**
 * The token the account API hands out on sign-up and sign-in.
 */
class UserAuthorization(val token: String)
