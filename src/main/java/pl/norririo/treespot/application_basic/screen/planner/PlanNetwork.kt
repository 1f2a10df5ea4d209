/*
 * Wraps PlanApi for loading a plan by code. Each instance builds its own Retrofit client once in
 * init, with RxJava2 call adapters, Gson conversion and the database manager's base URL.
 */
package pl.norririo.treespot.application_basic.screen.planner

import io.reactivex.Observable
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class PlanNetwork {
    private val planApi: PlanApi

    init {
        planApi = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(TreespotDatabaseManager.baseUrl)
                .build()
                .create(PlanApi::class.java)
    }

    /**
     * Returns the API Observable unchanged and applies no scheduler, so the caller chooses threads
     * when subscribing.
     */
    fun loadPlan(code: String): Observable<List<Int>> {
        return planApi
                .getPlanResponse(code)
    }
}
