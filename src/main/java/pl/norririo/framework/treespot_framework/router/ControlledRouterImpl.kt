/*
 * A concrete ControlledRouter that adds nothing to the interface's own members.
 */
package pl.norririo.framework.treespot_framework.router

import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter

class ControlledRouterImpl : ControlledRouter
