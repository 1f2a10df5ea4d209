package pl.norririo.framework.treespot_framework.formatter

import pl.norririo.framework.core.formatter.ValuesFormatter

/** The framework's own way of writing values. */
object DefaultValuesFormatter : ValuesFormatter
