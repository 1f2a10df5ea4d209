package pl.norririo.treespot.powiat_namyslowski.intro

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

/** The guideline's distance from its parent's start or top, in pixels; Guideline itself only has the setter. */
var Guideline.guidelineBegin: Int
    get() = (layoutParams as ConstraintLayout.LayoutParams).guideBegin
    set(value) = setGuidelineBegin(value)
