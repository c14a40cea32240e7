/*
 * Fetches one batch of mixed records for a page and turns each record into its own type before
 * passing the list on. The response keeps its records as raw JsonObjects, so onResult can read
 * each one's divcol and choose the class Gson parses it into. The batch's next flag goes to the
 * callback with the list. A failure or null data goes to error, and onClose always ends with
 * finish.
 */
package loader;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renmeno.bdwenlv.entity.Article;
import com.selveno.bdarticles.entity.ElementWithView;
import com.selveno.bdconnector.entity.Result;

import java.util.ArrayList;
import java.util.List;

import b3.ApiClient;
import c3.BaseCallback;
import e3.BasePresenter;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads a page's elements and articles in batches: the first batch starts with the page's elements, each
 * batch brings the articles ordered before the given order time (-1 for the newest).
 */
public class ElementLoader extends BasePresenter {
    interface ElementApi {
        @GET("culturaltourism/api/page/elements")
        Observable<Result<Batch>> load(@Query("lastOrderTime") long lastOrderTime, @Query("id") int channelId,
                                       @Query("first") boolean firstLoad, @Query("pageId") int pageId);
    }

    /** Items are told apart by their divcol: "element" or an article. */
    static class Batch {
        /**
         * Left as JsonObject because the target class differs from one record to the next.
         */
        List<JsonObject> records;
        boolean next;
    }

    public interface Callback extends BaseCallback {
        /**
         * @param isNext whether more articles follow this batch
         */
        void success(List data, boolean isNext);
    }

    private final Callback callback;

    public ElementLoader(Activity activity, Fragment fragment, Callback callback) {
        super(activity, fragment);
        this.callback = callback;
    }

    public void load(long lastOrderTime, int channelId, boolean firstLoad, int pageId) {
        subscribe(ApiClient.getInstance(context).getRetrofit().create(ElementApi.class)
                .load(lastOrderTime, channelId, firstLoad, pageId));
    }

    @Override
    public void onResult(Result result) {
        // A 200 with no data is reported as an error, so batch is never null below.
        if (result.getCode() != 200 || result.getData() == null) {
            callback.error(result.getCode(), result.getMsg());
            return;
        }
        Batch batch = (Batch) result.getData();
        Gson gson = new Gson();
        List data = new ArrayList();
        for (JsonObject record : batch.records) {
            // Only a divcol of exactly "element" yields ElementWithView; a missing divcol or any
            // other value makes the record an Article.
            boolean element = record.has("divcol") && "element".equals(record.get("divcol").getAsString());
            // One Gson instance serves the whole batch, and the records keep the order the server
            // sent them in.
            data.add(gson.fromJson(record, element ? ElementWithView.class : Article.class));
        }
        callback.success(data, batch.next);
    }

    @Override
    public void onClose() {
        callback.finish();
    }
}
