package pl.norririo.framework.treespot_audioguide_framework.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_audioguide.R

/** Tells the user that a place of the audio guide is reached and asks whether to play it. */
class NewAudioDialog : DialogFragment() {

    /** Set by the activity, which holds the player. */
    var playNewAudio: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_new_audio, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).text = arguments?.getString(PLACE_NAME)
        view.findViewById<TextView>(R.id.yes).onClick {
            dismiss()
            playNewAudio?.invoke()
        }
        view.findViewById<TextView>(R.id.no).onClick { dismiss() }
    }

    companion object {
        private const val PLACE_NAME = "place_name"

        fun newInstance(placeName: String) = NewAudioDialog().apply {
            arguments = Bundle().apply { putString(PLACE_NAME, placeName) }
        }
    }
}
