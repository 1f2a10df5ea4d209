/*
 * Robolectric tests of the AndroidFileProvider variants, each fed temporary files from the cache
 * directory. An internal provider works in a named folder under filesDir, moves a file in only
 * when the name is free or override is asked for, and deletes files. A missing source gives false,
 * and a provider preferring the SD card saves into the folder its getPath reports.
 */
package pl.norririo.library.file_manager_library

import org.robolectric.RuntimeEnvironment
import android.content.Context
import android.content.ContextWrapper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidFileProviderTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Each call creates a new temp file with a unique name holding the text, for moveFile to take
     * in.
     */
    private fun source(text: String) = File.createTempFile("src", null, context.cacheDir).apply { writeText(text) }

    @Test
    fun `saves gets and deletes files in its folder`() {
        val provider: FileProvider = AndroidFileProvider.Internal(context, File("audio"))
        // The relative folder audio is resolved under filesDir.
        assertEquals(File(context.filesDir, "audio").absolutePath, provider.getPath())
        assertFalse(provider.exists("1.mp3"))

        assertTrue(provider.moveFile("1.mp3", source("first")))
        assertTrue(provider.exists("1.mp3"))
        assertEquals("first", provider.get("1.mp3")!!.readText())

        // an existing file stays unless override is asked for
        assertFalse(provider.moveFile("1.mp3", source("second")))
        assertEquals("first", provider.get("1.mp3")!!.readText())
        // With override set to true, the second source replaces the first.
        assertTrue(provider.moveFile("1.mp3", source("second"), true))
        assertEquals("second", provider.get("1.mp3")!!.readText())

        assertTrue(provider.delete("1.mp3"))
        // The second delete finds nothing and returns false, and get then gives null.
        assertFalse(provider.delete("1.mp3"))
        assertNull(provider.get("1.mp3"))
    }

    @Test
    fun `a missing source is reported as false`() {
        val provider = AndroidFileProvider.Cache(context)
        // The source was never created, so moveFile returns false and nothing appears under x.
        assertFalse(provider.moveFile("x", File(context.cacheDir, "missing")))
        assertFalse(provider.exists("x"))
    }

    @Test
    fun `a provider preferring the SD card reports the folder it saves to`() {
        // a device with a secondary storage volume
        val device = object : ContextWrapper(context) {
            // Two external folders, the second standing for the secondary volume. Both are created
            // so either can be written to, and getExternalFilesDir returns the first, as for
            // primary storage.
            override fun getExternalFilesDirs(type: String?) = arrayOf(File(filesDir, "primary"), File(filesDir, "sd")).onEach { it.mkdirs() }
            override fun getExternalFilesDir(type: String?) = getExternalFilesDirs(type)[0]
        }
        val provider = AndroidFileProvider.PrivateExternal(device, true)
        assertTrue(provider.moveFile("1.mp3", source("first")))
        // The saved file's folder must equal getPath, whichever volume the provider chose.
        assertEquals(provider.get("1.mp3")!!.parent, provider.getPath())
    }
}
