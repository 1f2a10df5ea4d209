package pl.norririo.framework.core_treespot_framework.file

/** Kinds of downloaded files, each kept in its own directory. */
enum class FileType(val directoryName: String) {
    AUDIO("audio"), MAP("map"), PANORAMA("panorama"), QUEST("quest")
}
