/*
 * Koin module building IntroViewModel from the background task emitter plus one dependency
 * resolved from the graph; invoke() returns it.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.norririo.framework.core.taskSystem.TaskEmitter

internal object IntroModule {
    private val introModule = module {
        viewModel {
            IntroViewModel(
                TaskEmitter.BackgroundTaskEmitter, get()
            )
        }
    }
    operator fun invoke() = introModule
}
