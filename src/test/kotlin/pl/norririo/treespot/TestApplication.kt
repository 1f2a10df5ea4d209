package pl.norririo.treespot

import android.app.Activity
import android.app.Service
import com.google.zxing.integration.android.IntentResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import pl.norririo.framework.core.formatter.ValuesFormatter
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.util.AudioMarkerIcon
import pl.norririo.framework.treespot_audioguide_framework.settings.AudioguideApplication
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotNavigator
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.treespot.application_audioguide.AudioGuideSettings
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.treespot.application_quest.QuestSettings
import pl.norririo.treespot.application_basic.screen.general.WebViewActivity
import pl.norririo.treespot.powiat_namyslowski.DatabaseSettings
import pl.norririo.treespot.powiat_namyslowski.FontSettings

/**
 * Stands in for App until it compiles: App's settings, with the classes that are not built yet
 * replaced, and the guide's database built from the content server's stand-in. Screen tests use it through @Config(application = TestApplication::class) and add
 * their packages' Koin modules to [modules].
 */
class TestApplication : BaseTreespotApplication(), AudioguideApplication, BaseQuestApplication {
    override val audioGuideSettings = AudioGuideSettings
    override val questSettings = QuestSettings
    override val qrListener = object : QrListener {
        override fun obtainQrCode(activity: Activity, result: IntentResult?) {}
    }
    override val currentControlledRouter = ControlledRouterImpl()
    override val appSettings: AbstractApplicationSettings = TestSettings
    override val appFileSettings = TreespotFileSettings
    override val treespotNavigator = TreespotNavigator(WebViewActivity::class.java)

    override fun initKoin(): List<Module> = modules

    /** Koin outlives each test's application; the guide's database comes from the content server's stand-in. */
    override fun onCreate() {
        stopKoin()
        super.onCreate()
        ContentServer.reset()
        runBlocking { createDatabases() }
    }

    companion object {
        val modules = mutableListOf<Module>()
    }
}

object TestSettings : AbstractApplicationSettings() {
    override val applicationVersion = "1.3.5"
    override val fontSettings = FontSettings
    override val backgroundTaskServiceClass: Class<*> = Service::class.java
    override val valuesFormatter = object : ValuesFormatter {}
    override val databaseSettings = DatabaseSettings
    override val offlineMapsBounds = LatLngBounds(LatLng(50.0116, 19.8564), LatLng(50.1046, 20.0828))
    override val baseCameraUpdateIngredients = LatLng(50.056911, 19.932790) to 6f
    override val placeHolderDrawable = android.R.color.darker_gray
    override val introActivityClass: Class<*> = WebViewActivity::class.java
    override val audioMarkerIcon = AudioMarkerIcon.Icon(android.R.drawable.ic_media_play)
}
