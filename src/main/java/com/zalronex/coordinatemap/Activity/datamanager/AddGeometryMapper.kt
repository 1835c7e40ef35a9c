/*
 * Fits RxJava's flatMap-style operators, so each geometry in a stream becomes the observable of
 * the API call that adds it.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/** Maps each geometry to the API call that adds it. */
internal class AddGeometryMapper(private val api: BaseApi) : Function<MapGeometryBean, ObservableSource<*>> {
    /**
     * Returns the API's observable as it is, with no error handling or retry added here.
     */
    override fun apply(geometry: MapGeometryBean): ObservableSource<*> = api.RxAddMapGeometry(geometry)
}
