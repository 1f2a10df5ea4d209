/*
 * A LinearLayout base inflates a shared row layout with a title. Subclasses pass bind a folder
 * supplier and a clear action, and bind wires the download and delete buttons and the view model's
 * working flag. The saved size is the sum of file lengths found recursively under the folder. The
 * five subclasses differ only in title and in where the files live: the image loader's cache for
 * photos, and a FileProvider's path for the others.
 */
package pl.norririo.treespot.application_settings.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import pl.norririo.library.file_manager_library.FileProvider
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.R
import pl.norririo.treespot.application_settings.viewModels.OfflineDataViewModel
import java.io.File

/**
 * A settings row for one kind of offline data: the size of what is saved, its download and its
 * deletion. The size is read again when the service's download ends and after a deletion.
 */
abstract class OfflineDataView(context: Context, attrs: AttributeSet?, @StringRes title: Int) :
    LinearLayout(context, attrs) {

    /**
     * Set only by bind, so showSize must not run before bind; the observer and the delete button
     * that call it are created there.
     */
    private lateinit var folder: () -> File
    private lateinit var clear: () -> Unit

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_offline_data, this)
        findViewById<TextView>(R.id.offline_title).setText(title)
    }

    protected fun bind(viewModel: OfflineDataViewModel, owner: LifecycleOwner, folder: () -> File, clear: () -> Unit) {
        this.folder = folder
        this.clear = clear
        findViewById<View>(R.id.offline_download).onClick { viewModel.onDownloadClicked() }
        findViewById<View>(R.id.offline_delete).onClick {
            // Deletion runs off the main thread, and the size is read back on the main looper
            // because it writes to a TextView; clear runs first, so the new size reflects it.
            Thread { clear(); Handler(Looper.getMainLooper()).post { showSize() } }.start()
        }
        viewModel.workingData.observe(owner) { working ->
            findViewById<View>(R.id.offline_progress).visibility = if (working) View.VISIBLE else View.GONE
            // The size is refreshed whenever the flag turns false. That includes the view model's
            // initial false, so the row shows a size as soon as it is bound.
            if (!working) showSize()
        }
    }

    private fun showSize() {
        // Example: files of 1500 and 2500 bytes in nested folders sum to 4000 bytes, and
        // directories add nothing; a missing folder contributes no files, giving 0.
        val size = folder().walkTopDown().filter { it.isFile }.sumOf { it.length() }
        findViewById<TextView>(R.id.offline_size).text =
            context.getString(R.string.offline_saved, Formatter.formatShortFileSize(context, size))
    }

    /** The files of a file provider; deleting removes each of them. */
    protected fun bind(viewModel: OfflineDataViewModel, owner: LifecycleOwner, fileProvider: FileProvider) =
        bind(viewModel, owner, { File(fileProvider.getPath()) }) {
            // Only the folder's direct entries are listed, and each is deleted by name through the
            // provider; a null listing deletes nothing.
            File(fileProvider.getPath()).listFiles()?.forEach { fileProvider.delete(it.name) }
        }
}

/** The pictures are kept in the image loader's disk cache. */
class OfflinePhotosDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs, R.string.offline_photos) {
    fun bindViewModel(viewModel: OfflineDataViewModel, owner: LifecycleOwner) =
        bind(viewModel, owner, { Glide.getPhotoCacheDir(context) ?: File("") }) { Glide.get(context).clearDiskCache() }
}

class OfflineQuestsDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs, R.string.offline_quests) {
    fun bindViewModel(viewModel: OfflineDataViewModel, owner: LifecycleOwner, fileProvider: FileProvider) =
        bind(viewModel, owner, fileProvider)
}

class OfflineAudioDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs, R.string.offline_audio) {
    fun bindViewModel(viewModel: OfflineDataViewModel, owner: LifecycleOwner, fileProvider: FileProvider) =
        bind(viewModel, owner, fileProvider)
}

class OfflinePanoramaDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs, R.string.offline_panoramas) {
    fun bindViewModel(viewModel: OfflineDataViewModel, owner: LifecycleOwner, fileProvider: FileProvider) =
        bind(viewModel, owner, fileProvider)
}

class OfflineMapDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs, R.string.offline_maps) {
    fun bindViewModel(viewModel: OfflineDataViewModel, owner: LifecycleOwner, fileProvider: FileProvider) =
        bind(viewModel, owner, fileProvider)
}
