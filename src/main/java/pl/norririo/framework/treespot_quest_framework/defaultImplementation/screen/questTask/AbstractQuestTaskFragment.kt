package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.zxing.integration.android.IntentIntegrator
import org.json.JSONObject

import java.io.File

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_quest_framework.factory.QuestHtmlFactory
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask

/**
 * Shows a task as the web page QuestHtmlFactory makes, run by the page's script quest.js and
 * jQuery beside the task media in the quest folder. The page asks the app through quest://
 * addresses: success and fail report the answer, prompt asks for a typed answer, qr scans a code
 * compared with the task's code, ar opens the AR screen (coming back finds the code), youTube plays its film.
 */
abstract class AbstractQuestTaskFragment : Fragment() {

    /** Told each answer: whether it was right, and what was answered. */
    var resultListener: ((Boolean, List<String>) -> Unit)? = null
    /** The screen an AR task opens. */
    open val arScreen: Class<out Activity>? = null
    open val cssFileName = ""
    var task: QuestTask? = null
        private set
    private val answers = mutableListOf<String>()

    val webView: WebView get() = requireView() as WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String) = onQuestUrl(Uri.parse(url))
            }
        }

    fun showTask(task: QuestTask) {
        this.task = task
        answers.clear()
        val folder = File(BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST).getPath()).apply { mkdirs() }
        copyScript(File(folder, "quest.js")) { requireContext().assets.open("quest.js") }
        copyScript(File(folder, "jquery.js")) { javaClass.classLoader!!.getResourceAsStream(JQUERY) }
        webView.loadDataWithBaseURL(Uri.fromFile(folder).toString() + "/",
            QuestHtmlFactory().prepareQuestTaskHtml(requireContext(), cssFileName, task), "text/html", "utf-8", null)
    }

    /** Handles the page's quest:// addresses; true when the address was one. */
    fun onQuestUrl(uri: Uri): Boolean {
        if (uri.scheme != "quest") return false
        when (uri.host) {
            "success" -> resultListener?.invoke(true, answers.toList())
            "fail" -> resultListener?.invoke(false, answers.toList())
            "prompt" -> prompt(uri.query ?: "0")
            "qr" -> IntentIntegrator.forSupportFragment(this).initiateScan()
            "ar" -> arScreen?.let { startActivityForResult(Intent(requireContext(), it), AR_REQUEST) }
            "youTube" -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + task?.attachment)))
                resultListener?.invoke(true, answers.toList())
            }
        }
        return true
    }

    /** Asks for the typed answer to the page's input i and gives it to the page to check. */
    private fun prompt(input: String) {
        val editText = EditText(requireContext())
        AlertDialog.Builder(requireContext()).setView(editText).setPositiveButton(android.R.string.ok) { _, _ ->
            answers += editText.text.toString()
            webView.evaluateJavascript("Quest.answer($input, ${JSONObject.quote(editText.text.toString())})", null)
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        val answer = when {
            requestCode == AR_REQUEST -> expectedCode()
            scan != null -> scan.contents ?: return
            else -> return
        }
        answers += answer
        resultListener?.invoke(answer.equals(expectedCode(), ignoreCase = true), answers.toList())
    }

    /** The code that the task's data names, which a QR code or the AR screen must give. */
    private fun expectedCode(): String = try {
        JSONObject(task?.data ?: "").optString("code")
    } catch (e: Exception) {
        ""
    }

    private fun copyScript(file: File, source: () -> java.io.InputStream) {
        if (!file.exists()) source().use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    companion object {
        const val AR_REQUEST = 7301
        private const val JQUERY = "META-INF/resources/webjars/jquery/3.7.1/jquery.min.js"
    }
}
