/*
 * Retrofit declaration of a single POST whose body is the map ReportDialog builds, answered with a
 * Result.
 */
package com.selveno.bdreport.views;

import com.selveno.bdconnector.entity.Result;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The report endpoint: the reported content (contentId, divcol), its type, the reporting system's id
 * (sysId) and the reason.
 */
interface ReportApi {
    @POST("culturaltourism/api/report/save")
    Observable<Result<Object>> save(@Body Map<String, Object> report);
}
