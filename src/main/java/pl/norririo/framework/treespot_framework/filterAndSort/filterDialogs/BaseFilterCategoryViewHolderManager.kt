package pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs

import pl.norririo.treespot.application_basic.screen.filter.FilterCategoryViewHolderManager

/** The category picker's rows: the app's category rows, which dialogs and filters share. */
typealias BaseFilterCategoryViewHolderManager = FilterCategoryViewHolderManager
