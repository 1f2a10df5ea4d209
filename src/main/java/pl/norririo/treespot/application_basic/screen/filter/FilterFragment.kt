/*
 * Builds a trip filter screen out of four parts: a category list, range bars for trip distance and
 * duration, and easy/medium/hard difficulty toggles. Each control registers a FilterTitledView in
 * the inherited filterViews list, and that view's gatherFilterOptions turns the control's current
 * state into a FilterOption, or null when it adds no restriction. Category state is shared in one
 * place: adapter.parentList is what the view holders edit, what the clear button resets, what
 * selectedCategoriesEmitter publishes and what linkBeforeFiltersAdded turns into an option. The
 * view model is scoped to the host activity, so category data and selections pass through the same
 * instance that other fragments of that activity can reach.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appyvet.materialrangebar.RangeBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.BaseCategoryRecyclerAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.framework.treespot_framework.filterAndSort.FilterModelType
import pl.norririo.framework.treespot_framework.filterAndSort.FilterTitledView
import pl.norririo.framework.treespot_framework.filterAndSort.TreespotFilterFragment
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryDialog
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.units_library.time.Minute
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.setLeftPadding
import pl.norririo.library.view_utils_library.setRightPadding
import pl.norririo.library.view_utils_library.showView
import pl.norririo.library.view_utils_library.textColor
import pl.norririo.treespot.application_basic.R

/**
 * Fills in the hooks of TreespotFilterFragment and receives category titles through
 * CategoryFilterTitleListener.
 */
class FilterFragment : TreespotFilterFragment(), CategoryFilterTitleListener {


    /**
     * Scoped to the activity through activity!!, so this must first be read while the fragment is
     * attached, or it throws.
     */
    override val filterViewModel: ApplicationFilterViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ApplicationFilterViewModel::class.java)
    }

    override val layoutId: Int = R.layout.fragment_filter

    override var categoryFilterDialog: BaseFilterCategoryDialog = FilterCategoryDialog()

    override val defaultSmallLabelSize: Int = 18

    override val defaultBigLabelSize: Int = 20


    /**
     * Created lazily with the fragment's inflater; onViewStateRestored later assigns its
     * onPickedCategoryListChange callback.
     */
    val viewHolderManager by lazy {
        FilterCategoryViewHolderManager(layoutInflater)
    }
    /**
     * Starts empty and is filled only when the view model emits a Loaded category model.
     */
    val adapter by lazy {
        BaseCategoryRecyclerAdapter(mutableListOf(), viewHolderManager)
    }


    /**
     * Wires the category list, its data subscription, the selection callback and the clear button;
     * the subscription is held in compositeDisposable.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Missing arguments or a missing category type fall back to ERROR, which takes the
        // hidden-list branch below.
        val categoryType = arguments?.getCategoryType() ?: CategoryType.ERROR

        // Only PLACE shows the category header and list; every other type hides both, but the
        // subscription and listeners below are still set up.
        if (categoryType == CategoryType.PLACE) {
            (view?.findViewById<View>(R.id.category_header) as View).showView()
            (view?.findViewById<RecyclerView>(R.id.category_list) as RecyclerView).apply {
                showView()
                this.adapter = this@FilterFragment.adapter
                this.layoutManager = LinearLayoutManager(requireContext())
            }
        } else {
            (view?.findViewById<View>(R.id.category_header) as View).hideView()
            (view?.findViewById<RecyclerView>(R.id.category_list) as RecyclerView).hideView()
        }

        // Non-Loaded states are ignored, so the list keeps whatever was last loaded.
        filterViewModel.categoryModelEmitter
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is ListScreenModel.Loaded) adapter.setParentList(it.data.toMutableList(), true)
                }
                .addTo(compositeDisposable)

        // Emits the adapter's whole parent list, not only the changed entry, each time a pick
        // changes.
        viewHolderManager.onPickedCategoryListChange = {
            filterViewModel.selectedCategoriesEmitter.onNext(adapter.parentList)
        }

        (view?.findViewById<View>(R.id.clear) as View).onClick {
            // Clear unchecks every parent, redraws all rows, then publishes the now fully
            // unchecked list.
            adapter.parentList.forEach {
                it.parentCheck = false
            }
            adapter.notifyDataSetChanged()
            filterViewModel.selectedCategoriesEmitter.onNext(adapter.parentList)
        }

    }

    /**
     * Keeps the superclass's options and appends the category option after them; a null from the
     * view holder manager adds nothing.
     */
    override fun linkBeforeFiltersAdded(filterOptions: List<FilterOption>): List<FilterOption> {
        return super.linkBeforeFiltersAdded(filterOptions).toMutableList().apply {
            gatherFilterCategoryOptions()?.let { add(it) }
        }
    }

    private fun gatherFilterCategoryOptions(): FilterOption? {
        return viewHolderManager.gatherFilterOptions(adapter.parentList)
    }

    /**
     * Left empty, so CategoryDialog models create no views here; categories are chosen only
     * through the recycler list.
     */
    override fun createCategoryDialog(categories: List<ItemCategoryWithChilds>) {}


    /**
     * The view is added to groupView before its layoutParams are read, because addView fills in
     * default params from the parent; the cast then requires groupView to be a LinearLayout.
     */
    override fun createLabel(text: String, groupView: ViewGroup, textSpSize: Int) {
        TextView(context).also {
            groupView.addView(it)
            val newLayoutParams = (it.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = dip(15)
            }
            it.text = text
            it.textColor = Color.BLACK
            it.setTextSize(textSpSize.toFloat())
            it.layoutParams = newLayoutParams
            it.setLeftPadding(dip(5))
            it.setRightPadding(dip(5))
        }
    }

    /**
     * Builds one control per model, then always adds the difficulty toggles once at the end,
     * whatever the models were.
     */
    override fun createViewsBasedOnFilterModelType(filterTypes: List<FilterModelType>, parentView: ViewGroup) {
        filterTypes.forEach {
            when (it) {
                is FilterModelType.MonthDialog -> {}
                is FilterModelType.TripDistancePicker -> {
                    // A distance bar needs a longest trip of at least 10: with 9 no bar is made,
                    // with 10 the ticks are 0, 5 and 10.
                    if (it.longestTrip > 9) createTripRangePicker(it.longestTrip)
                }
                is FilterModelType.TripDurationPicker -> {
                    // The bar needs two ticks 5 minutes apart, so trips under 5 minutes give none.
                    if (it.longestTripDuration.value >= 5) createTripDurationPicker(it.longestTripDuration)
                }
                is FilterModelType.CategoryDialog -> createCategoryDialog(it.categories)
            }
        }

        createTripDifficulty()
    }


    /**
     * The header is inflated without a parent and added to filter_menu; the lookups below search
     * the whole fragment view, so they only succeed when filter_menu exists and holds the header.
     */
    private fun createTripDifficulty() {
        val tripDifficulty = layoutInflater.inflate(R.layout.header_trip_difficulty, null)

        (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)?.addView(tripDifficulty)

        // All three levels start checked, so by default the filter matches difficulties 1, 2 and
        // 3.
        var easyChecked = true
        var mediumChecked = true
        var hardChecked = true

        val easyImage = view?.findViewById<ImageView>(R.id.easy_checkbox) as ImageView

        val mediumImage = view?.findViewById<ImageView>(R.id.medium_checkbox) as ImageView

        val hardImage = view?.findViewById<ImageView>(R.id.hard_checkbox) as ImageView

        val easyText = view?.findViewById<View>(R.id.easy_text) as View

        val mediumText = view?.findViewById<View>(R.id.medium_text) as View

        val hardText = view?.findViewById<View>(R.id.hard_text) as View


        // Each toggle flips its flag and swaps the icon; the flags are captured locals that
        // gatherFilterOptions reads later.
        val setEasyChecked = {
            easyChecked = !easyChecked
            if (easyChecked) easyImage.setImageResource(R.drawable.checkbox_active)
            else easyImage.setImageDrawable(null)
        }

        val setMediumChecked = {
            mediumChecked = !mediumChecked
            if (mediumChecked) mediumImage.setImageResource(R.drawable.checkbox_active)
            else mediumImage.setImageDrawable(null)
        }

        val setHardChecked = {
            hardChecked = !hardChecked
            if (hardChecked) hardImage.setImageResource(R.drawable.checkbox_active)
            else hardImage.setImageDrawable(null)
        }

        // The label and the icon of each level toggle the same flag, so tapping either one has the
        // same effect.
        easyText.onClick {
            setEasyChecked()
        }

        easyImage.onClick {
            setEasyChecked()
        }

        mediumText.onClick {
            setMediumChecked()
        }

        mediumImage.onClick {
            setMediumChecked()
        }

        hardText.onClick {
            setHardChecked()
        }

        hardImage.onClick {
            setHardChecked()
        }

        filterViews.add(object : FilterTitledView {
            override fun gatherFilterOptions(): FilterOption? {
                // Example: with easy and hard checked this returns EQ(difficulty, 1) with OR
                // EQ(difficulty, 3); with nothing checked it returns null, which adds no
                // difficulty restriction.
                var filterOption: FilterOption? = null

                // Checked difficulty levels are joined with OR
                if (easyChecked || mediumChecked || hardChecked) {
                    if (easyChecked) filterOption = FilterOption.EQ("trip.difficulty", 1)
                    if (mediumChecked) {
                        val currentOption = FilterOption.EQ("trip.difficulty", 2)
                        if (filterOption == null) filterOption = currentOption
                        else filterOption.addOr(currentOption)
                    }
                    if (hardChecked) {
                        val currentOption = FilterOption.EQ("trip.difficulty", 3)
                        if (filterOption == null) filterOption = currentOption
                        else filterOption.addOr(currentOption)
                    }
                }

                return filterOption
            }

            override fun getButtonTitleEmitter() = Observable.just("TEST")

        })


    }


    /**
     * Same layout and flow as the distance picker, but works in minutes and does not return the
     * bar.
     */
    private fun createTripDurationPicker(maxDuration: Minute) {
        val formatPins = { leftPinValue: String, rightPinValue: String ->
            "$leftPinValue - $rightPinValue min"
        }
        val bar = (layoutInflater.inflate(tripLengthBarLayoutId, null) as RangeBar)

        val header = layoutInflater.inflate(R.layout.header_trip_duration, null)

        (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)?.addView(header)
        (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)?.addView(bar)

        bar.layoutParams = (bar.layoutParams as LinearLayout.LayoutParams).apply {
            height = dip(45)
            marginStart = dip(16)
            marginEnd = dip(16)
        }

        // Example: a longest duration of 30 minutes gives ticks 0, 5, 10, 15, 20, 25 and 30.
        bar.tickEnd = (maxDuration.value).toFloat()
        bar.tickStart = 0f
        bar.tickInterval = 5f


        filterViews.add(object : FilterTitledView {
            override fun gatherFilterOptions(): FilterOption? {

                // The pins are read as text from the bar and parsed at gather time, so the option
                // reflects the pins as they are at that moment.
                val leftPinInt = Integer.parseInt(bar.leftPinValue)
                val rightPinInt = Integer.parseInt(bar.rightPinValue)


                // Strict GT/LT comparisons, widened by one to include the pin values
                val leftPinIntPatched = leftPinInt - 1
                // Example: pins at 5 and 20 give GT 4 AND LT 21, which matches whole-minute
                // durations 5 to 20.
                val rightPinIntPatched = rightPinInt + 1

                // Both pins at 0 means no duration restriction at all.
                if (leftPinInt == 0 && rightPinInt == 0) return null
                return FilterOption.GT("trip.duration", leftPinIntPatched).addAnd(FilterOption.LT("trip.duration", rightPinIntPatched))
            }

            override fun getButtonTitleEmitter() = Observable.just("TEST")

        })


        bar.isRangeBarEnabled = true

        // Shows the initial pin values once; the listener below keeps the text in step with later
        // pin moves.
        header.findViewById<TextView>(R.id.duration_result_text).text = formatPins(bar.leftPinValue, bar.rightPinValue)

        bar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            override fun onRangeChangeListener(rangeBar: RangeBar?, leftPinIndex: Int, rightPinIndex: Int, leftPinValue: String, rightPinValue: String) {
                header.findViewById<TextView>(R.id.duration_result_text).text = formatPins(leftPinValue, rightPinValue)
            }
        })


    }


    /**
     * Adds a header and a distance bar to filter_menu, registers its filter view and returns the
     * bar.
     */
    override fun createTripRangePicker(maxLength: Int): RangeBar {
        val formatPins = { leftPinValue: String, rightPinValue: String ->
            "$leftPinValue - $rightPinValue km"
        }
        val bar = (layoutInflater.inflate(tripLengthBarLayoutId, null) as RangeBar)

        val header = layoutInflater.inflate(R.layout.header_trip_length, null)

        (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)?.addView(header)
        (view?.findViewById<View>(R.id.filter_menu) as? ViewGroup)?.addView(bar)

        bar.layoutParams = (bar.layoutParams as LinearLayout.LayoutParams).apply {
            height = dip(45)
            marginStart = dip(16)
            marginEnd = dip(16)
        }

        // Ticks run from 0 to the longest trip in steps of 5.
        bar.tickEnd = maxLength.toFloat()
        bar.tickStart = 0f
        bar.tickInterval = 5f


        filterViews.add(object : FilterTitledView {
            override fun gatherFilterOptions(): FilterOption? {

                val leftPinInt = Integer.parseInt(bar.leftPinValue)
                val rightPinInt = Integer.parseInt(bar.rightPinValue)


                // Strict GT/LT comparisons, widened by one to include the pin values
                val leftPinIntPatched = leftPinInt - 1
                val rightPinIntPatched = rightPinInt + 1

                // Example: pins at 0 and 10 give GT -1 AND LT 11, which matches distances 0 to 10
                // inclusive.
                if (leftPinInt == 0 && rightPinInt == 0) return null
                return FilterOption.GT("trip.distance", leftPinIntPatched).addAnd(FilterOption.LT("trip.distance", rightPinIntPatched))
            }

            override fun getButtonTitleEmitter() = Observable.just("TEST")

        })


        bar.isRangeBarEnabled = true

        header.findViewById<TextView>(R.id.result_text).text = formatPins(bar.leftPinValue, bar.rightPinValue)

        bar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            override fun onRangeChangeListener(rangeBar: RangeBar?, leftPinIndex: Int, rightPinIndex: Int, leftPinValue: String, rightPinValue: String) {
                header.findViewById<TextView>(R.id.result_text).text = formatPins(leftPinValue, rightPinValue)
            }
        })

        return bar
    }

    /**
     * Like createLabel, the view is added first so the parent supplies LinearLayout params. The
     * text uses the accent color, and a null callback leaves the view with no click listener.
     */
    override fun createButton(text: String, groupView: ViewGroup, textSpSize: Int, callback: ((View) -> Unit)?, titleEmitter: Observable<String>?): TextView {
        return TextView(context).also { textView ->
            groupView.addView(textView)
            val newLayoutParams = (textView.layoutParams as LinearLayout.LayoutParams).apply {
                this.topMargin = dip(5)
                this.bottomMargin = dip(20)
            }
            textView.text = text
            textView.textColor = ContextCompat.getColor(textView.context, R.color.colorAccent)
            textView.setTextSize(textSpSize.toFloat())
            textView.layoutParams = newLayoutParams
            textView.setLeftPadding(dip(5))
            textView.setRightPadding(dip(5))
            callback?.let {
                textView.setOnClickListener { callback(textView) }
            }
            // Each emitted title replaces the text; there is no observeOn here, so titles must
            // arrive on the main thread to update the view. The subscription lives in
            // compositeDisposable.
            titleEmitter?.let { buttonTitleEmitter ->
                compositeDisposable.add(buttonTitleEmitter
                        .subscribe { title -> textView.text = title })
            }
        }
    }

    private var categoryFilterButton: TextView? = null

    /**
     * When categoryFilterButton is null this does nothing.
     */
    override fun onNewCategoryTitle(title: String) {
        categoryFilterButton?.setText(title)
    }

    /**
     * Dismisses every DialogFragment among the child fragments and keeps none of them.
     */
    override fun tryToRetainDialog() {
        childFragmentManager.fragments.forEach {
            if (it is DialogFragment) it.dismiss()
        }
    }

    /**
     * Removes every MonthDialog model and passes the rest through in their original order.
     */
    override fun linkToFilterModels(filterModels: List<FilterModelType>): List<FilterModelType> = filterModels.filter {
        it !is FilterModelType.MonthDialog
    }


}
