/*
 * Declares a Retrofit GET on guide/export that sends the code as a query parameter and emits a
 * list of integers.
 */
package pl.norririo.treespot.application_basic.screen.planner

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface PlanApi {
    @GET("guide/export")
    fun getPlanResponse(@Query("code") code: String): Observable<List<Int>>
}
