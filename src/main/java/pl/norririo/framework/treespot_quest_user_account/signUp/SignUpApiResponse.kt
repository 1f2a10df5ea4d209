/*
 * Nullable shape of the sign-up JSON body, read for both success and failure parsing.
 */
package pl.norririo.framework.treespot_quest_user_account.signUp

data class SignUpApiResponse(
  val status: String?, val code: Int?, val message: String?, val token: String?,
  val errors: Map<String, List<String>>?
)
