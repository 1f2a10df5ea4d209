/*
 * Kinds of router the router settings can name; GPX is the only one.
 */
package pl.norririo.framework.core_database.configuration

enum class RouterType {
    GPX
}
