/*
 * Two values naming how a screen opens full screen: normally or without the menu.
 */
package pl.norririo.framework.core.viewState

enum class FullScreenState {
    OPEN_NORMAL,
    OPEN_WITHOUT_MENU
}
