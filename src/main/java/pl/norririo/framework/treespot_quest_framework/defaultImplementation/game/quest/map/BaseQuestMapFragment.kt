package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.AbstractQuestGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogManager
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

/**
 * The game's map: the quest's start marker before the start, then the markers of the games that
 * the player has visited or been shown, the visited ones in their own marker.
 */
open class BaseQuestMapFragment : Fragment() {

    protected val hintDialog = "hintDialog"

    val questSettings: AbstractQuestSettings?
        get() = (activity?.applicationContext as? BaseQuestApplication)?.questSettings

    val map: GoogleMap?
        get() {
            var map: GoogleMap? = null
            view?.findViewById<MapView>(R.id.map_view)?.getMapAsync { map = it }
            return map
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_quest_map, container, false)

    /** Moves the map's buttons up by translate dp, above a panel. */
    open fun translateMapButtons(translate: Int) {}

    open fun setHelpListener(helpType: HelpType) {}

    /** Shows the start (while started is false) or the games' markers: visited ones and those shown. */
    fun showQuest(quest: Quest, started: Boolean, visitedGameIds: Set<Int>, shownGameIds: Set<Int>) {
        val settings = questSettings ?: return
        val map = map ?: return
        map.clear()
        if (!started) {
            if (settings.displayStartMarker)
                map.addMarker(MarkerOptions().position(LatLng(quest.latitude, quest.longitude)).title(quest.name).icon(icon(settings.startMarkerRes)))
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(quest.latitude, quest.longitude), settings.defaultZoom))
            return
        }
        quest.games.orEmpty().filter { it.id in visitedGameIds || it.id in shownGameIds }.map { QuestGameMarker(it, it.id in visitedGameIds) }.forEach {
            map.addMarker(MarkerOptions().position(LatLng(it.latitude, it.longitude)).title(it.title).snippet(it.snippet)
                .icon(icon(if (it.visited) settings.questGameVisitedMarker else settings.questGameMarker)))
        }
    }

    /** The help dialogs shown from the map's hint button act in the game, as the panel's do. */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is DialogManager) childFragment.info?.dialogType?.let { type ->
            childFragment.leftButtonListener = { (parentFragment as? AbstractQuestGameFragment)?.dialogAction(type, true) }
        }
    }

    private fun icon(res: Int) = ContextCompat.getDrawable(requireContext(), res)!!.let { drawable ->
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
