/*
 * These are the row kinds of the audioguide list, each with a fixed index.
 */
package pl.norririo.treespot.application_audioguide.list

enum class ViewType(val index: Int) {
    CurrentHeader(0),
    Current(1),
    OtherHeader(2),
    Other(3),
    VisitedHeader(4),
    Visited(5)
}
