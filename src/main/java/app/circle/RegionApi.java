/*
 * Retrofit interface with one GET that returns the city region list wrapped in Result.
 */
package app.circle;

import com.selveno.bdconnector.entity.Result;
import com.renmeno.bdwenlv.entity.Region;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface RegionApi {
    @GET("culturaltourism/api/tenant/cityRegion")
    Observable<Result<List<Region>>> getCityRegions();
}
