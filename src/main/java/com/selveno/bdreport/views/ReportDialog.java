/*
 * The constructor adds one row per string in report_reasons, where tapping a row sends that
 * reason, plus a cancel button. report stores the content's id and divcol before showing, so one
 * dialog can serve many items, and send always uses the values from the latest report call. send
 * builds the body from the fixed type and sysId plus these values, runs the request on the IO
 * scheduler and handles the answer on the main thread.
 */
package com.selveno.bdreport.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdreport.R;
import com.selveno.bdviews.dialog.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import b3.ApiClient;
import b3.ApiObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import toast.ToastUtils;

/**
 * The report sheet for one kind of content (type: 1 article, 2 short-video comment, 5 circle post,
 * 6 circle comment) in the reporting system sysId. report(id, divcol) opens it for that content;
 * choosing a reason sends the report, and the sheet closes once the server has taken it.
 */
public class ReportDialog extends BaseDialog {
    private final int type;
    private final String sysId;
    /**
     * contentId and divcol change with each report call, while type and sysId stay fixed for the
     * dialog's lifetime.
     */
    private String contentId;
    private String divcol;

    public ReportDialog(Context context, int type, String sysId) {
        super(context);
        this.type = type;
        this.sysId = sysId;
        setContentView(R.layout.report_dialog);
        setupWindow(true, Gravity.BOTTOM);
        ViewGroup reasons = findViewById(R.id.report_reasons);
        for (String reason : context.getResources().getStringArray(R.array.report_reasons)) {
            // attachToRoot is false, so the row takes its params from reasons but is added only
            // after its text and listener are set.
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.report_reason_item, reasons, false);
            row.setText(reason);
            // Each lambda captures its own row's reason string.
            row.setOnClickListener(v -> send(reason));
            reasons.addView(row);
        }
        findViewById(R.id.report_cancel).setOnClickListener(v -> dismiss());
    }

    public void report(String id, String divcol) {
        contentId = id;
        this.divcol = divcol;
        show();
    }

    private void send(String reason) {
        Map<String, Object> report = new HashMap<>();
        report.put("sysId", sysId);
        report.put("type", type);
        report.put("contentId", contentId);
        report.put("divcol", divcol);
        report.put("reason", reason);
        ApiClient.getInstance(getContext()).getRetrofit().create(ReportApi.class).save(report)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(getContext()) {
                    @Override
                    public void handleResult(Object data) {
                        // The data passed to handleResult is read as the endpoint's Result, to
                        // check its code and message.
                        Result<?> result = (Result<?>) data;
                        if (result.getCode() == 200) {
                            ToastUtils.show("举报成功");
                            dismiss();
                        } else {
                            // The sheet stays open on failure, so another reason can be chosen.
                            ToastUtils.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }
}
