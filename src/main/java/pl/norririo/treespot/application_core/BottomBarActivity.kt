/*
 * Base activity for screens that show the bottom tab bar. In onCreate it moves the view already in
 * the content frame into a drawer that also holds the app menu. It then draws every tab icon
 * outlined and fills the one matching the subclass's treespotType. Finally it binds each tab's
 * icon and label to the same navigator task. Every tab press goes through
 * BaseTreespotApplication.projectNavigator, and all tabs except More first send the task to the
 * back.
 */
package pl.norririo.treespot.application_core

import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseTreespotActivity
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotNavigator
import pl.norririo.library.view_utils_library.onClick

abstract class BottomBarActivity : AbstractBaseTreespotActivity() {
    override val viewStateStrategy: ViewStateStrategy? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run once a view is already in the content frame, since addMenu wraps child 0 of it.
        addMenu()
        // Every icon is outlined first, so only the tab picked below ends up filled.
        resetIcon()
        when(treespotType){
                TreespotType.GUIDE -> setHomeIcon(true)
                TreespotType.MAP -> setMapIcon(true)
                TreespotType.TERRAIN_GAMES -> setTerrainIcon(true)
                TreespotType.PLANNER -> setPlannerIcon(true)
            }

        //QUEST
        findViewById<ImageView>(R.id.quest_icon)?.onClick {
            // The task goes to the back before the navigator starts the quest task; the More tab
            // below skips this step.
            moveTaskToBack(true)
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.questTask)
        }
        findViewById<TextView>(R.id.quest_text)?.onClick {
            moveTaskToBack(true)
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.questTask)
        }
        //HOME
        findViewById<ImageView>(R.id.home_icon)?.onClick {
            moveToIntro()
        }
        findViewById<TextView>(R.id.home_text)?.onClick {
            moveToIntro()
        }
        //MAP
        findViewById<ImageView>(R.id.map_icon)?.onClick {
            moveTaskToBack(true)
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.mapTask)
        }
        findViewById<TextView>(R.id.map_text)?.onClick {
            moveTaskToBack(true)
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.mapTask)
        }
        //PLANNER
        findViewById<ImageView>(R.id.planner_icon)?.onClick {
            moveTaskToBack(true)
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.plannerTask)
        }
        findViewById<TextView>(R.id.planner_text)?.onClick {
            moveTaskToBack(true)
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.plannerTask)
        }
        //MORE
        findViewById<ImageView>(R.id.more_icon)?.onClick {
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.settingsTask)
        }
        findViewById<TextView>(R.id.more_text)?.onClick {
            BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.settingsTask)
        }
    }

    /**
     * The app's menu slides in from the start edge over the screen; a screen that keeps its touches
     * (doDispatchResidingMenuEvent false) opens it by no swipe.
     */
    private fun addMenu() {
        // Without a TreespotNavigator no drawer is built and the screen stays as it was set.
        val navigator = BaseTreespotApplication.projectNavigator as? TreespotNavigator ?: return
        val content = findViewById<ViewGroup>(android.R.id.content)
        val screen = content.getChildAt(0)
        // The screen must leave its parent before the drawer can take it, since a view can have
        // only one parent.
        content.removeView(screen)
        val drawer = DrawerLayout(this)
        drawer.addView(screen, MATCH_PARENT, MATCH_PARENT)
        // The menu is inflated with the drawer as parent but not attached, so its XML layout
        // params are made for the drawer, and it is added once, below.
        val menu = layoutInflater.inflate(R.layout.shell_drawer_menu, drawer, false) as LinearLayout
        // The orientation is set after inflation, so the app setting overrides the layout file.
        menu.orientation = BaseTreespotApplication.settings.menuDefaultDirection
        drawer.addView(menu)
        content.addView(drawer, MATCH_PARENT, MATCH_PARENT)
        if (!doDispatchResidingMenuEvent) drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // This is called last, so the navigator gets the drawer already in the view tree with its
        // lock mode set.
        navigator.initCustomViews(this, drawer, false)
    }

    /**
     * Each subclass names its tab here; onCreate reads it to fill that tab's icon.
     */
    abstract val treespotType: TreespotType

    /**
     * The Home tab and its label both leave through this method.
     */
    fun moveToIntro() {
        moveTaskToBack(true)
        BaseTreespotApplication.projectNavigator.invoke(this, AppConstants.introTask)
    }

    private fun resetIcon() {
        setHomeIcon(false)
        setMapIcon(false)
        setTerrainIcon(false)
        setPlannerIcon(false)
    }

    private fun setHomeIcon(isActive: Boolean) {
        val view = findViewById<ImageView>(R.id.home_icon)
        if (isActive) view?.setImageResource(R.drawable.ic_home_filled)
        else view?.setImageResource(R.drawable.ic_home_outlined)
    }

    private fun setMapIcon(isActive: Boolean) {
        val view = findViewById<ImageView>(R.id.map_icon)
        if (isActive) view?.setImageResource(R.drawable.ic_map_filled)
        else view?.setImageResource(R.drawable.ic_map_outlined)
    }

    private fun setTerrainIcon(isActive: Boolean) {
        // The terrain games tab is marked on the quest icon, the same view that opens the quest
        // task.
        val view = findViewById<ImageView>(R.id.quest_icon)
        if (isActive) view?.setImageResource(R.drawable.ic_quest_filled)
        else view?.setImageResource(R.drawable.ic_quest_outlined)
    }

    private fun setPlannerIcon(isActive: Boolean) {
        val view = findViewById<ImageView>(R.id.planner_icon)
        if (isActive) view?.setImageResource(R.drawable.ic_planner_filled)
        else view?.setImageResource(R.drawable.ic_planner_outlined)
    }
}
