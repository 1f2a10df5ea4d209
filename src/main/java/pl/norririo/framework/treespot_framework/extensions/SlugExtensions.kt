package pl.norririo.framework.treespot_framework.extensions

import android.os.Bundle

private const val SLUG_KEY = "slug"

/** Names the content server's page that a screen shows. */
fun Bundle.putSlug(slug: String): Bundle = apply { putString(SLUG_KEY, slug) }

fun Bundle.getSlug(): String? = getString(SLUG_KEY)
