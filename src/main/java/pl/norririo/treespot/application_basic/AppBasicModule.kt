/*
 * Exposes an empty Koin module, handed back whenever the object is invoked.
 */
package pl.norririo.treespot.application_basic

import org.koin.core.module.Module
import org.koin.dsl.module

object AppBasicModule {
    operator fun invoke(): Module = module
    private val module = module {

    }
}
