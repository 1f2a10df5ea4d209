package pl.norririo.framework.treespot_audioguide_framework.service

/** Whether a reached place's recording waits for the user's yes in a dialog or plays at once. */
enum class ServiceType { WITH_DIALOG, WITHOUT_DIALOG }
