/*
 * Stores a title and a URL in a Bundle under fixed keys; each getter returns null when its key is
 * absent.
 */
package pl.norririo.library.android_utils_library

import android.os.Bundle

private const val TITLE = "title"
private const val URL = "url"

fun Bundle.putTitle(title: String): Bundle = apply { putString(TITLE, title) }

val Bundle.title: String?
    get() = getString(TITLE)

fun Bundle.putURL(url: String): Bundle = apply { putString(URL, url) }

fun Bundle.getURL(): String? = getString(URL)
