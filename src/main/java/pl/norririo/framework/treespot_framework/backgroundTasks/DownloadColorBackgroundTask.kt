/*
 * Loads the names of the segment color enum values into ColorParamMemory.names, keyed by value. It
 * then fetches the color parameters from the server's /update/colors endpoint and stores the
 * response text in ColorParamMemory.paramsJson. Both steps run in order inside doExecute, and the
 * task is registered as non-repeatable.
 */
package pl.norririo.framework.treespot_framework.backgroundTasks

import java.net.URL
import kotlinx.android.parcel.Parcelize
import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.core.taskSystem.TaskType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.colorParams.ColorParamMemory
import pl.norririo.framework.treespot_database.sqlBuilder.param.EnumParamSqlBuilder
import pl.norririo.framework.treespot_framework.repository.param.EnumParamRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class DownloadColorBackgroundTask :
    BackgroundTask(
        DownloadColorTask(KEY, TaskType.LOADING_DATA),
        repeatable = false, canBeInBackground = true
    ) {

    /**
     * KEY can only be reassigned inside this class, and it serves both as the default key and as
     * the key of the registered task.
     */
    companion object {
        var KEY: String = "download_color_task"
            private set

        /**
         * Parcelable so the task descriptor can be passed through the task service.
         */
        @Parcelize
        class DownloadColorTask(
            override val key: String = KEY,
            override val type: TaskType = TaskType.LOADING_DATA
        ) : ServiceTask
    }

    override fun doExecute(
        receiver: (TaskState) -> Unit,
        errorReceiver: (TaskServiceState.ERROR) -> Unit
    ) {
        // The color param id comes from the router settings, and only enum values belonging to
        // that param are selected.
        val colorParamId = BaseTreespotApplication.settings.databaseSettings.routerSettings.segmentColorParamId
        val enumParamSql = EnumParamSqlBuilder()
            .withValue()
            .withName()
            .filterByParamId { FilterOption.EQ(it, colorParamId) }
            .removeDistinct()
            .buildSql()

        val enumParamItems =
            EnumParamRepository().simpleGetAndConvertItems(
                enumParamSql
            )

        println("ITEMS!! $enumParamItems")


        // If two rows share a value, the later row's name overwrites the earlier one.
        val map = hashMapOf<Int,String>()
        enumParamItems.forEach {
            map.put(it.value, it.name)
        }
        // Assigning a new map replaces the previous names entirely rather than merging into them.
        ColorParamMemory.names = map

        val url =
            URL("${TreespotDatabaseManager.baseUrl}/update/colors")

        // readBytes performs a blocking network read. If it fails, it throws before paramsJson is
        // set, so the new names remain stored while the JSON keeps its old value.
        val colorParams = url.readBytes()
        ColorParamMemory.paramsJson = String(colorParams)

    }
}
