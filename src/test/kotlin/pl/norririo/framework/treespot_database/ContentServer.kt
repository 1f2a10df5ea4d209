package pl.norririo.framework.treespot_database

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the content server's stand-in (stubs/tourism-server) on port 80 for the tests, over a copy of
 * its sample data that reset() restores and tests may edit.
 */
object ContentServer {
    private val sample = File("stubs/tourism-server/data.txt")
    val data: File = File.createTempFile("tourism-data", ".txt").apply { deleteOnExit() }

    init {
        reset()
        start()
    }

    fun reset() = sample.copyTo(data, overwrite = true)

    /** Retries while port 80 is taken, e.g. by another run's server. */
    private fun start() {
        repeat(60) {
            val process = ProcessBuilder(
                File(System.getProperty("java.home"), "bin/java").path,
                "stubs/tourism-server/TourismServer.java", data.path
            ).redirectErrorStream(true).start()
            if (process.inputStream.bufferedReader().readLine()?.contains("listening") == true) {
                Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
                return
            }
            process.waitFor(1, TimeUnit.SECONDS)
        }
        error("The content server's stand-in did not start")
    }
}
