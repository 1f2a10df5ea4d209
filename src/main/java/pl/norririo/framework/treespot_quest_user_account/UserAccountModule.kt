/*
 * Builds the Koin module for user accounts. Invoking the object first initialises the account
 * library with QuestUserConfiguration. It then returns definitions for a Retrofit client on the
 * content server, the UserAccountApi created from that client, and the networking layer that wraps
 * the API.
 */
package pl.norririo.framework.treespot_quest_user_account

import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_user_account.network.RetrofitUserAccountNetworking
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountApi
import pl.norririo.framework.treespot_quest_user_account.network.UserAccountNetworking
import pl.norririo.library.userAccountLibrary.UserAccountInitialization
import retrofit2.Retrofit

object UserAccountModule {

    operator fun invoke(): Module {
        // Runs on every invoke, before any module definition is registered or resolved.
        UserAccountInitialization(
            userAccountConfiguration = QuestUserConfiguration()
        ).initialize()
        return module {
            // The account API is the content server's.
            single { createDefaultRetrofit(BaseTreespotApplication.ContentServer.baseUrl) }
            // get<Retrofit>() resolves the single defined above.
            single<UserAccountApi> { get<Retrofit>().create(UserAccountApi::class.java) }
            single<UserAccountNetworking> {
                // get() resolves the UserAccountApi single.
                RetrofitUserAccountNetworking(
                    userAccountApi = get()
                )
            }
        }
    }
}
