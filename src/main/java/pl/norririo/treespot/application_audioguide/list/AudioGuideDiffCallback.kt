/*
 * Decides whether an audio guide row's distance, visited or current state changed, and hands the
 * new values of those three over as the change payload.
 */
package pl.norririo.treespot.application_audioguide.list

import pl.norririo.library.lists.recyclerView.system.DefaultItemCallback

class AudioGuideDiffCallback : DefaultItemCallback<AudioListView>() {

    override fun areContentsTheSame(first: AudioListView, second: AudioListView): Boolean {
        // Only whole units count, so 12.3 and 12.9 both truncate to 12 and match.
        return first.distanceFromUser.toInt() == second.distanceFromUser.toInt()
                && first.isVisited == second.isVisited
                && first.isCurrent == second.isCurrent
    }

    override fun getChangePayload(oldItem: AudioListView, newItem: AudioListView): Any? {
        return mutableListOf(
            newItem.distanceFromUser,
            newItem.isVisited,
            newItem.isCurrent
        )
    }
}
