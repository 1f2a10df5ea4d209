package pl.norririo.framework.core_treespot_framework.tasks

import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences

/** An app's task lists; the downloads they start follow the Wi-Fi-only preference. */
abstract class BaseTreespotServiceTaskProvider(val synchronizationPreferences: SynchronizationPreferences) :
    ServiceTaskProvider
