package pl.norririo.framework.treespot_quest_framework.extensions

import android.os.Bundle

/** The same as getQuestId(), in property form; a file of its own, as both are getQuestId(Bundle) on the JVM. */
val Bundle.questId: Int
    get() = getQuestId()
