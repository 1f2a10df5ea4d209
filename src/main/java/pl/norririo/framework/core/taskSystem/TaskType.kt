package pl.norririo.framework.core.taskSystem

enum class TaskType {
    LOADING_DATA,
    /** Changes the database, so readers wait for it before they reload. */
    DATABASE
}
