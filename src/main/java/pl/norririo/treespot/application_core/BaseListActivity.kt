/*
 * Base for list screens with search, a sliding filter panel and task handling. Subclasses supply
 * viewModel and filterFragment. onCreate then wires the search bar, adds the filter fragment and
 * hides the panel when filtering ends. It also pushes typed text into the name filter and hands
 * intent extras to handleTasks. Each subscription is added to onDestroyCompositeDisposable.
 */
package pl.norririo.treespot.application_core

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.zxing.integration.android.IntentIntegrator
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.killingDetection.KillDetector
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.sortAndFilter.Filterable
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.hideKeyboard
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showKeyboard
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

abstract class BaseListActivity : BottomBarActivity(), Filterable {

	override val layoutId: Int = R.layout.activity_list
	override val inflater: CoreInflater by lazy {
		(application as BaseTreespotApplication).getCoreInflaterProvider(this).withSlidingPanel(
			R.layout.sliding_panel,
			R.layout.sliding_panel_content
		).withToolbar(R.layout.toolbar)
	}

	open val filterViewModel by lazy { ViewModelProviders.of(this).get(BaseFilterViewModel::class.java) }
	/**
	 * Becomes true on the first true from processingState, and this class never resets it. After
	 * one filter run, each later end of processing therefore hides the panel.
	 */
	protected var wasFilterClicked = false

	open val enableNameFiltering: Boolean = true
	open val enableFilterPanel: Boolean = true
	abstract val viewModel: BaseFilterViewModel
	abstract val filterFragment: Fragment

	/**
	 * Read lazily from viewModel, so the subclass's viewModel must be usable by first access.
	 */
	override val titleProvider by lazy { viewModel.titleProvider }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Toggles the search bar; opening it also focuses the field and raises the keyboard.
		findViewById<View>(R.id.search).onClick {
			val searchLayout = findViewById<LinearLayout>(R.id.search_layout)
			if (searchLayout.visibility == View.VISIBLE) {
				searchLayout.hideView()
			} else {
				searchLayout.showView()
				val editText = findViewById<EditText>(R.id.search_text)
				editText.requestFocus()
				showKeyboard()
			}
		}

		// The cancel view may be absent, hence the safe call; clearing the text also sends an
		// empty name filter when name filtering is on.
		findViewById<TextView>(R.id.cancel_search)?.onClick {
			val editText = findViewById<EditText>(R.id.search_text)
			editText.setText("")
			val searchLayout = findViewById<LinearLayout>(R.id.search_layout)
			searchLayout.hideView()
			hideKeyboard(this, findViewById(R.id.search_text))
		}

		filterViewModel.processingState
				.subscribeOrThrow {
					if (it) {
						wasFilterClicked = true
					}
				}
				.addTo(onDestroyCompositeDisposable)


		if (enableFilterPanel) {
			// Only on a fresh start; after recreation the fragment manager restores the fragment,
			// so adding it again is skipped.
			if (savedInstanceState == null) {
				val fragment = filterFragment


				fragment.arguments = intent.extras
				findViewById<View>(R.id.filter_fragment_container)?.let {
					supportFragmentManager.beginTransaction()
							.replace(R.id.filter_fragment_container, filterFragment)
							.commit()
				}
			}

			// Hide the filter panel once processing finishes after a filter was used
			filterViewModel.processingStateEmitter
					.subscribeBy(
							onNext = {
								if (!it && wasFilterClicked) {
									inflater.slidingPanelView?.hide()
								}
							}, onError = {
						it.printStackTrace()
					}).addTo(onDestroyCompositeDisposable)

		} else {
			inflater.toolbarView?.findViewById<View>(R.id.toolbar_sliding_panel_button)?.visibility = View.GONE
		}

		if (enableNameFiltering) {
			prepareNameFiltering()
		}

		// Handle tasks on first start or after the process was killed
		val bundle = intent.extras
		// Extras are handled on a fresh start or on a restart after process death. A plain
		// configuration change with saved state skips them, so tasks are not repeated.
		if (bundle != null && (savedInstanceState == null || KillDetector.wasKilled())) {
			handleTasks(bundle)
		}
	}

	open fun handleTasks(arguments: Bundle) {

	}

	private fun prepareNameFiltering() {
		// RxBinding emits the current text on subscribe and then on each edit, and each value is
		// pushed into viewModel.nameFilterRelay.
		RxTextView.textChanges(findViewById<EditText>(R.id.search_text))
				.subscribeBy(
						onNext = {
							viewModel.nameFilterRelay.pushToRelay(it)
						}, onError = {
					it.printStackTrace()
				}
				)
				.addTo(onDestroyCompositeDisposable)
	}

	/**
	 * Back first collapses a visible panel, then closes an open search bar, and only then leaves
	 * the screen.
	 */
	override fun onBackPressed() {
		if (inflater.slidingPanelView?.isVisible == true) {
			inflater.slidingPanelView?.collapse();
		} else {
			val searchLayout = findViewById<LinearLayout>(R.id.search_layout)
			if (searchLayout.visibility == View.VISIBLE) {
				searchLayout.hideView()
			} else {
				super.onBackPressed()
			}
		}
	}

	/**
	 * When dataFragment is not Filterable, the options are dropped and only a stack trace is
	 * printed.
	 */
	override fun applyFilterOptions(filterOptions: Collection<FilterOption>) {
		val fragment = dataFragment
		if (fragment is Filterable) {
			(fragment).applyFilterOptions(filterOptions)
		} else {
			IllegalStateException("Your fragment have to implement filterable if you want to use FilterOptions and BaseFilterFragment")
					.printStackTrace()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// For request codes that are not a scan, the parsed result is null and is still passed to
		// the listener.
		val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
		(application as BaseTreespotApplication).qrListener.obtainQrCode(this, result)
		super.onActivityResult(requestCode, resultCode, data)
	}

}
