/*
 * Builds one HTML page as a string for a single quest task. prepareQuestTaskHtml writes a head
 * with a viewport sized to the screen width, the jQuery and quest scripts, and an optional
 * stylesheet. It then adds an inline script that fills the global Quest object from the task and
 * starts it on DOM ready. Last comes a body with the task text and empty containers. The private
 * helpers check and re-serialise the task's JSON data and read the display width.
 */
package pl.norririo.framework.treespot_quest_framework.factory

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

class QuestHtmlFactory {

    /**
     * Script order matters: jquery.js has to load before the inline script, whose final $(...)
     * call needs jQuery, and the Quest assignments expect quest.js to have already run.
     */
    fun prepareQuestTaskHtml(context: Context, cssFileName: String, questTask: QuestTask): String {
        val html = StringBuilder()
        html.append("<html><head>")
                .append("<meta name='viewport' content='width=")
                .append(getScreenWidth(context))
                .append(", initial-scale=1'>")
                .append("<script src='./jquery.js'></script>")
                .append("<script src='./quest.js'></script>")

        // An empty name adds no stylesheet link; any other name is inserted as given, as an href
        // relative to the page.
        if (cssFileName != "") {
            html.append("<link rel='stylesheet' type='text/css' href='").append(cssFileName).append("'/>\n")
        }

        // String values go through JSONObject.quote, so they become quoted, escaped script
        // literals; a null attachment is written as an empty quoted string. base_url is the quest
        // file provider path with a trailing slash added.
        html.append("<script>\n")
                .append("Quest.base_url =\"").append(BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST).getPath()).append("/\"")
                .append("\n")
                .append("Quest.type = ").append(questTask.type.index)
                .append("\n")
                .append("Quest.task_id= ").append(questTask.id)
                .append("\n")
                .append("Quest.required = ").append(questTask.required)
                .append("\n")
                .append("Quest.inlineTextInput = true")
                .append("\n")
                .append("Quest.attachment = ").append(JSONObject.quote(questTask.attachment ?: ""))
                .append("\n")
                .append("Quest.photo_name = ").append(JSONObject.quote(AbstractQuestSettings.getTaskMediaFile(questTask)))
                .append("\n")
                .append("Quest.audio_name = ").append(JSONObject.quote(AbstractQuestSettings.getTaskMediaFile(questTask)))
                .append("\n")

        // Data is emitted only when it parses as a JSON object or array; otherwise Quest.data is
        // left unset. The string is parsed again here and once more in toScriptJSON.
        if (questTask.data.isNotEmpty() && isJSONValid(questTask.data)) {
            html.append("Quest.data =").append(toScriptJSON(questTask.data)).append("\n")
        }

        html.append("Quest.prompt = function(i, answer) { document.location = 'quest://prompt?' + i };\n")
                .append("Quest.playYouTube = function() { document.location = 'quest://youTube'};\n")
                .append("Quest.onComplete = function() { document.location = 'quest://success'};\n")
                .append("Quest.onError = function() { document.location = 'quest://fail'};\n")
                .append("Quest.onQRCodeScan = function() { document.location = 'quest://qr'};\n")
                .append("Quest.runAR = function() { document.location = 'quest://ar'};\n")
                .append("$(function() { Quest.init() })")
                .append("</script>")
                .append("<body>")

        // Line breaks in the task text become <br /> tags; apart from that, the text is inserted
        // into the page as HTML unchanged.
        val content = questTask.text.replace("\n", "<br />")

        html.append("<div id='text-media'></div>")
                .append("<div id='text'>").append(content).append("</div>")
                .append("<div id='media'></div>")
                .append("<div id='quiz'></div>")
                .append("</body></html>")

        return html.toString()
    }

    /**
     * Accepts a string that parses as a JSONObject or, failing that, as a JSONArray; anything else
     * returns false.
     */
    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }

        }

        return true
    }

    /**
     * Re-serialises the data in compact form. It is only called after isJSONValid has passed, so
     * the JSONArray fallback does not throw here.
     */
    private fun toScriptJSON(json: String): String {
        return try {
            JSONObject(json).toString()
        } catch (ex: JSONException) {
            JSONArray(json).toString()
        }
    }

    /**
     * Returns the default display's width in pixels, e.g. 1080 on a 1080x1920 portrait screen,
     * which becomes the viewport width.
     */
    private fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }
}
