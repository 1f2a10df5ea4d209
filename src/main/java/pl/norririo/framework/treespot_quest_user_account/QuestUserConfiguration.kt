/*
 * Tells the user-account library how to restore stored account data by parsing the saved text as
 * JSON into QuestUserData with Moshi.
 */
package pl.norririo.framework.treespot_quest_user_account

import com.squareup.moshi.Moshi
import pl.norririo.library.userAccountLibrary.UserData
import pl.norririo.library.userAccountLibrary.configuration.UserAccountConfiguration

class QuestUserConfiguration : UserAccountConfiguration<QuestUserData> {

    /**
     * The !! throws if the text is the JSON literal null, and malformed JSON makes Moshi throw.
     */
    override fun loadFromStringRepresentation(text: String): QuestUserData =
        Moshi.Builder().build().adapter(QuestUserData::class.java)
            .fromJson(text)!!

    override fun logNonFatalGet(userAccount: UserData?, t: Throwable) {
    }

    override fun logNonFatalSet(userAccount: UserData?, t: Throwable) {
    }
}
