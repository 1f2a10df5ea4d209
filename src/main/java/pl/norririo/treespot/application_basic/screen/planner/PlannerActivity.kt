/*
 * Runs the planner screen: a toolbar with import and info buttons, a sliding info panel, and
 * PlannerFragment as its data fragment. A plan code comes in by one of two routes: typed into the
 * import dialog, or scanned as a QR code after the camera permission is granted. The dialog's
 * callbacks are set in onAttachFragment whenever it attaches. A scan comes back through
 * onActivityResult, where the code is cut from the scanned text. Both routes end in loadPlan,
 * which fetches the plan off the main thread and adds its entries to the planner, or shows a toast
 * and reopens the dialog when nothing comes back.
 */
package pl.norririo.treespot.application_basic.screen.planner

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.google.zxing.integration.android.IntentIntegrator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.library.location_provider_library.permission.PermissionManager
import pl.norririo.library.view_utils_library.longToast
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.toast
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class PlannerActivity : BaseTreespotActivity() {

    override val viewStateStrategy: ViewStateStrategy? = null

    val viewModel by lazy {
        ViewModelProviders.of(this)[ItemListViewModel::class.java]
    }

    override val treespotType: TreespotType = TreespotType.PLANNER
    /**
     * One dialog instance is reused by the toolbar button, the panel link and the reopen after a
     * failed load.
     */
    private val importDialog = ImportPlanDialog()

    /**
     * Built once, on first access, from the base inflater plus the planner toolbar and sliding
     * panel layouts; onCreate looks up its buttons in these views.
     */
    override val inflater: CoreInflater by lazy {
        super.inflater.also {
            it.withToolbar(R.layout.toolbar_planner)
            it.withSlidingPanel(R.layout.layout_planner_sliding_panel, R.layout.layout_planner_sliding_content)
        }
    }
    override var dataFragment: AbstractPostFragment = PlannerFragment()
    override val titleProvider: RxRelay<String> by lazy { createTitleProvider(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each lookup is a safe-call chain, so a missing view or button just leaves that click
        // unbound.
        inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_import_button)
                ?.onClick {
                    openImportDialog()
                }

        inflater.toolbarView?.findViewById<ImageView>(R.id.toolbar_info_button)
                ?.onClick {
                    inflater.slidingPanelView?.expand()
                }

        inflater.slidingPanelView
                ?.findViewById<ImageView>(R.id.close_button)
                ?.onClick {
                    inflater.slidingPanelView?.collapse()
                }
        // The panel is collapsed first, so the dialog is not shown over an open panel.
        inflater.slidingPanelView
                ?.findViewById<TextView>(R.id.import_plan)
                ?.onClick {
                    inflater.slidingPanelView?.collapse()
                    openImportDialog()
                }
    }

    private fun openImportDialog() {
        // The same tag is used when loadPlan re-adds the dialog.
        importDialog.show(supportFragmentManager, "TAG")
    }

    /**
     * The callbacks are set here, not where the dialog is created, so a dialog the fragment
     * manager restores also gets them.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is ImportPlanDialog) {
            fragment.openInfo = {
                if (it) {
                    inflater.slidingPanelView?.expand()
                }
            }
            fragment.openScanner = {
                if (it)
                    startQrCodes(this)
            }
            // A typed code goes to the same loadPlan as a scanned one.
            fragment.sendPlanCode = ::loadPlan


        }
    }

    private fun startQrCodes(context: Context) {
        // Any Context that is not a FragmentActivity is ignored, so no scan starts.
        if (context is FragmentActivity) {
            // Each granted emission starts a scan with the beep off; a denial shows a long toast
            // instead.
            PermissionManager(context).cameraPermission.subscribeBy(
                    onNext = {
                        if (it)
                            IntentIntegrator(context).setBeepEnabled(false).initiateScan()
                        else
                            context.longToast(context.getString(R.string.msg_require_camera))
                    }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ZXing returns null for request codes that are not its own scan, and those go to the
        // superclass.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents means the scan was cancelled, so nothing is loaded.
            if (result.contents != null) {
                // The plan code is the part after "code=" in the last non-empty path segment
                val planResult = result.contents.split("/".toRegex()).dropLastWhile { it.isEmpty() }.last()
                        .split("code=".toRegex()).dropLastWhile { it.isEmpty() }.last()
                // For example, "a/b?code=XY7" gives the segment "b?code=XY7" and then "XY7"; text
                // with no slash or "code=", such as "XY7", is passed on whole.
                loadPlan(planResult)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Errors become an empty list, so a failed request is handled like an unknown code: a toast is
     * shown and the import dialog opens again, also when the answer comes after the state is saved.
     * Each returned entry is added as a regular planner item.
     */
    @SuppressLint("NewApi")
    private fun loadPlan(code: String) {
        // The subscription is held in onDestroyCompositeDisposable with the activity's other
        // disposables.
        onDestroyCompositeDisposable.add(PlanNetwork().loadPlan(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(emptyList())
                .subscribeBy {
                    // A non-empty result only adds entries; the dialog is not reopened and no
                    // message is shown.
                    if (it.isNotEmpty()) {

                        it.forEach {
                            PlannerManager.addToPlanner(it, PlannerType.REGULAR_TREESPOT)

                        }
                    } else {
                        // The message string is read through DatabaseInterferer.ContextHolder
                        // rather than this activity.
                        toast(DatabaseInterferer.ContextHolder
                                .context
                                .getString(R.string.msg_wrong_planner_code))
                        // The dialog's own removal goes first, as it would reset the tag given here. An
                        // answer that comes while the app is in the background opens it on return.
                        supportFragmentManager.executePendingTransactions()
                        supportFragmentManager.beginTransaction().add(importDialog, "TAG").commitAllowingStateLoss()
                    }
                })

    }


    override fun onBackPressed() {
        super.onBackPressed()
        moveToIntro()
    }
}
