package pl.norririo.library.mvvm.architecture.viewModel

import pl.norririo.library.mvvm.architecture.functionBlock.LoggingFunctionBlock

/**
 * A view model whose work begins with start(). The view calls start() every time its view is
 * restored, while doStart() runs only on the first call.
 */
abstract class CoroutineViewModel : BaseCoroutineViewModel() {

    private val startBlock = LoggingFunctionBlock()

    fun start() {
        startBlock.executeOnce("start") { doStart() }
    }

    abstract fun doStart()
}
