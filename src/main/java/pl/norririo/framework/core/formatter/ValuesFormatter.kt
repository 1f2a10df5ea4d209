package pl.norririo.framework.core.formatter

/**
 * How the application writes values for the user; the application settings name one.
 */
interface ValuesFormatter
