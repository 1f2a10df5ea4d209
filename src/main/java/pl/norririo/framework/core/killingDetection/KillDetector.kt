package pl.norririo.framework.core.killingDetection

/**
 * Tells whether the process was killed since the app last asked: static state starts over in a new
 * process, so only the first question asked in a process answers true.
 */
object KillDetector {

    private var processAlive = false

    fun wasKilled(): Boolean = !processAlive.also { processAlive = true }
}
