/*
 * Builds the Koin dependency module for the quest screens, telling the container how to construct
 * each view model and fill its constructor arguments from definitions registered elsewhere.
 */
package pl.norririo.treespot.application_quest

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestDiplomaViewModel
import pl.norririo.treespot.application_quest.screen.quest.intro.QuestIntroViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.RankingViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in.SignInViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_up.SignUpViewModel

object QuestModule {
    /**
     * As an invoke operator, QuestModule() returns a new module on each call; each get() is
     * resolved by type only when the view model is created.
     */
    operator fun invoke() = module {
        viewModel { QuestIntroViewModel(get(), get()) }
        viewModel { RankingViewModel(get(), get()) }
        viewModel { SignUpViewModel(get(), get()) }
        viewModel { SignInViewModel(get(), get()) }
        viewModel { UserProfileViewModel(get(), get()) }
        // QuestDiplomaViewModel takes no injected dependencies.
        viewModel { QuestDiplomaViewModel() }
    }
}
