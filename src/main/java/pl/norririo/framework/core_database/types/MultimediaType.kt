package pl.norririo.framework.core_database.types

/**
 * Kinds of multimedia, as the multimedia table's type column names them.
 */
enum class MultimediaType {
    IMAGE, PANORAMA, SOUND, GPX
}
