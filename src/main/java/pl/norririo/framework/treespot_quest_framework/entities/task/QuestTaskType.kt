package pl.norririo.framework.treespot_quest_framework.entities.task

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The kinds of task, by the index that quest_task.type and the task page's Quest.type hold: a
 * typed answer, a choice, a photo or audio task (with its media file), a QR code, an AR view and a
 * YouTube film.
 */
sealed class QuestTaskType(val index: Int) : Parcelable {

    interface HasMultimediaTaskType {
        /** The media file's extension, with its dot. */
        fun getFileExtension(): String
    }

    @Parcelize object Text : QuestTaskType(0)
    @Parcelize object Choice : QuestTaskType(1)
    @Parcelize object Photo : QuestTaskType(2), HasMultimediaTaskType {
        override fun getFileExtension() = ".jpg"
    }
    @Parcelize object Audio : QuestTaskType(3), HasMultimediaTaskType {
        override fun getFileExtension() = ".mp3"
    }
    @Parcelize object Qr : QuestTaskType(4)
    @Parcelize object Ar : QuestTaskType(5)
    @Parcelize object YouTube : QuestTaskType(6)

    companion object {
        fun fromIndex(index: Int): QuestTaskType =
            listOf(Text, Choice, Photo, Audio, Qr, Ar, YouTube).firstOrNull { it.index == index } ?: Text
    }
}
