package pl.norririo.framework.core_treespot_framework.router.base

/** The router an app hands the framework for its routes. */
interface ControlledRouter
