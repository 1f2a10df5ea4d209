/*
 * Exposes a Koin module that registers one ServiceTaskProvider singleton, built as
 * TreespotServiceTaskProvider from the SynchronizationPreferences already registered.
 */
package pl.norririo.treespot.powiat_namyslowski.service

import org.koin.core.module.Module
import org.koin.dsl.module

import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider

object ServiceModule {
    operator fun invoke(): Module {
        return serviceModule
    }

    private val serviceModule = module {
        single<ServiceTaskProvider> { TreespotServiceTaskProvider(get<SynchronizationPreferences>()) }
    }
}
