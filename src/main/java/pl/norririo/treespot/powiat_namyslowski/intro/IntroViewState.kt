/*
 * Immutable content snapshot for the intro screen; every list defaults to empty and panoramasSize
 * to zero, so IntroViewState() holds no content.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip

data class IntroViewState(
    val recommendedPlaces: List<SimpleItem> = emptyList(),
    val trips: List<SimpleTrip> = emptyList(),
    val panoramasSize: Int = 0,
    val regionSecretsItems: List<SimpleItem> = emptyList(),
    val articles: List<SimpleItem> = emptyList(),
    val audioPlaces : List<AudioItem> = emptyList()
)
