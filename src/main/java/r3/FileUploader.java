/*
 * Turns a content Uri or a Bitmap into bytes and posts them to the upload endpoint in one reactive
 * chain. Both upload methods end in send. send reads the bytes and makes the request on an io
 * thread, then delivers the answer on the main thread through ApiObserver. Reading happens inside
 * fromCallable, so nothing is read until send subscribes.
 */
package r3;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdfiles.entity.Files;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

import b3.ApiClient;
import b3.ApiObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Okio;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Uploads a picture or video to the server: the file's bytes are the request body, its name goes in
 * the query. The callback runs on the main thread with the stored file (its url; a picture's width
 * and height, a video's size as videoMsg), or with the error code and text (-1 when the file could
 * not be read or sent).
 */
public class FileUploader {
    public interface UploadCallback {
        void callback(Files file);

        void error(int code, String tip);
    }

    interface FileApi {
        @POST("culturaltourism/api/file/upload")
        Observable<Result<Files>> upload(@Query("name") String name, @Body RequestBody file);
    }

    public static void upload(Uri uri, Context context, UploadCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        // The content resolver's type comes first, otherwise a guess from the name's extension;
        // when both are null, send falls back to the octet-stream type.
        String type = resolver.getType(uri) != null ? resolver.getType(uri) : URLConnection.guessContentTypeFromName(name);
        send(context, name, type, Observable.fromCallable(() -> {
            // try-with-resources closes the stream even when reading fails; the whole file is held
            // in memory as one array.
            try (InputStream in = resolver.openInputStream(uri)) {
                return Okio.buffer(Okio.source(in)).readByteArray();
            }
        }), callback);
    }

    public static void upload(Bitmap bitmap, Context context, UploadCallback callback) {
        send(context, "image.jpg", "image/jpeg", Observable.fromCallable(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 90 of 100; the bitmap is compressed again on each upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        }), callback);
    }

    private static void send(Context context, String name, String type, Observable<byte[]> bytes, UploadCallback callback) {
        FileApi api = ApiClient.getInstance(context).getRetrofit().create(FileApi.class);
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        // flatMap sends only after the bytes are read, so a read failure skips the request and
        // goes to the observer's error path.
        bytes.flatMap(data -> api.upload(name, RequestBody.create(mediaType, data)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void handleResult(Object data) {
                        Result<Files> result = (Result<Files>) data;
                        // Any other server code goes to error with that code and the server's
                        // message.
                        if (result.getCode() == 200) {
                            callback.callback(result.getData());
                        } else {
                            callback.error(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }
}
