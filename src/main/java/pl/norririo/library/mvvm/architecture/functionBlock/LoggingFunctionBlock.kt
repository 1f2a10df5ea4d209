package pl.norririo.library.mvvm.architecture.functionBlock

/**
 * Runs each tagged block once. Later calls with a tag already run are skipped and logged.
 */
class LoggingFunctionBlock {

    private val executedTags = mutableSetOf<String>()

    fun executeOnce(tag: String, block: () -> Unit) {
        if (executedTags.add(tag)) {
            block()
        } else {
            println("FunctionBlock|    $tag already executed, skipped")
        }
    }
}
