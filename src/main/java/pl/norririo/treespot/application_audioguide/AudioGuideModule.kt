/*
 * Koin definitions for the audioguide screens: one shared audio manager and four view models,
 * three of which take an Int id that callers pass when injecting. The same Module object is
 * returned each time.
 */
package pl.norririo.treespot.application_audioguide

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.treespot.application_audioguide.list.AudioGuideViewModel
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapViewModel
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialogViewModel

object AudioGuideModule {
    // Built once and handed out on every invocation
    private val module: Module = module {
        // single keeps one manager per Koin container, and its three arguments are resolved from
        // the container's definitions.
        single { AudioguideManager(get(), get(), get()) }
        // The id is a definition parameter, so the injection site must supply it with
        // parametersOf. Each new view model gets its own ItemRepository.
        viewModel { (id: Int) ->
            AudioGuideViewModel(
                id,
                get(),
                ItemRepository(SimpleItemConverter())
            )
        }
        viewModel { AudioDialogViewModel(get(), ItemRepository(SimpleItemConverter())) }
        viewModel { (id: Int) ->
            AudioGuideMapViewModel(
                id,
                get(),
            )
        }
        viewModel { (id: Int) ->
            AudioGuideStreamingViewModel(
                id,
                get()
            )
        }
    }

    /**
     * Lets callers write AudioGuideModule() to get the module.
     */
    operator fun invoke(): Module = module
}
