/*
 * The constructor places the window at the bottom, finds the two inputs, connects the save button
 * and fills the form through setPreview. A caller can call setPreview again later to edit another
 * preview with the same window. save posts the id, the anchor and the typed title and time through
 * BasePresenter. On code 200 it confirms and closes; otherwise it shows the server's message.
 */
package com.selveno.bdregion.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.EditText;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdregion.entity.Preview;
import com.selveno.bdviews.dialog.BaseDialog;

import net.taldelia.app.R;

import java.util.HashMap;
import java.util.Map;

import b3.ApiClient;
import e3.BasePresenter;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import toast.ToastUtils;

/**
 * Edits the anchor's live preview (title and start time) at the bottom of the screen and saves it;
 * with no preview set, a new one is written.
 */
public class PreviewEditBottomWindow extends BaseDialog {
    interface PreviewApi {
        @POST("culturaltourism/api/live/preview/save")
        Observable<Result> save(@Body Map<String, String> param);
    }

    private final String anchorId;
    private final EditText titleInput;
    private final EditText timeInput;
    /**
     * Not final, because setPreview replaces it; null means the next save creates a new preview.
     */
    private Preview preview;

    public PreviewEditBottomWindow(Activity activity, String anchorId, Preview preview) {
        super(activity);
        this.anchorId = anchorId;
        setContentView(R.layout.window_preview_edit);
        setupWindow(true, Gravity.BOTTOM);
        titleInput = findViewById(R.id.preview_title);
        timeInput = findViewById(R.id.preview_time);
        findViewById(R.id.preview_save).setOnClickListener(v -> save());
        setPreview(preview);
    }

    /** Fills the form from the preview; null empties it for a new one. */
    public void setPreview(Preview preview) {
        this.preview = preview;
        titleInput.setText(preview == null ? "" : preview.getTitle());
        timeInput.setText(preview == null ? "" : preview.getStartTime());
    }

    private void save() {
        Map<String, String> param = new HashMap<>();
        // A new preview sends a null id; HashMap allows null values.
        param.put("id", preview == null ? null : preview.getId());
        param.put("anchorId", anchorId);
        param.put("title", titleInput.getText().toString());
        // The start time is sent exactly as typed; nothing here checks its format.
        param.put("startTime", timeInput.getText().toString());
        new BasePresenter(getContext(), null) {
            @Override
            public void onResult(Result result) {
                if (result.getCode() == 200) {
                    ToastUtils.show("预告已保存");
                    dismiss();
                } else {
                    // On failure the window stays open with the form intact, so the user can
                    // correct it and save again.
                    ToastUtils.show(result.getMsg());
                }
            }

            @Override
            public void onClose() {
            }
        }.subscribe(ApiClient.getInstance(getContext()).getRetrofit().create(PreviewApi.class).save(param));
    }
}
