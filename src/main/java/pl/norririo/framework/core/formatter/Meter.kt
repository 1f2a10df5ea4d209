package pl.norririo.framework.core.formatter

/**
 * A distance in meters, as the lists hand it on.
 */
typealias Meter = Number
