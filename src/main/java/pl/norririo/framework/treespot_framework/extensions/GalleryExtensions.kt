package pl.norririo.framework.treespot_framework.extensions

import android.os.Bundle

private const val IDS_KEY = "ids"

/** The multimedia ids of the photos a gallery shows, in order. */
fun Bundle.putIds(ids: List<Int>): Bundle = apply { putIntegerArrayList(IDS_KEY, ArrayList(ids)) }

fun Bundle.getIds(): List<Int>? = getIntegerArrayList(IDS_KEY)
