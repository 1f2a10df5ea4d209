package pl.norririo.framework.core_treespot_framework.extensions

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.units_library.time.Minute
import pl.norririo.library.units_library.time.Second

/** Minutes as the user reads them, in the units library's text form. */
fun Number.toDurationStringFormat(): String =
    Minute.textMinuteFormatter.format(BaseTreespotApplication.application, Second(toLong() * 60))
