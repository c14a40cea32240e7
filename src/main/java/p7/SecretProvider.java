/*
 * Fetches the OCR key pair from the server synchronously, for callers that need the answer as a
 * return value rather than through a callback.
 */
package p7;

import android.content.Context;

import b3.ApiClient;

import com.selveno.bdconnector.entity.Result;
import com.selveno.xsd.api.CertApi;
import com.selveno.xsd.entity.OcrSecret;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class SecretProvider {
    /**
     * Asks the server for the OCR SDK's key pair and waits for it (the request itself runs on an io
     * thread). Null when the server gives none; a failed request throws.
     */
    public static OcrSecret getSecret(Context context) {
        // blockingFirst holds the calling thread until the first answer arrives, so a call from
        // the main thread stalls it for the whole request; a stream that ends with no item throws
        // NoSuchElementException.
        Result<OcrSecret> result = ApiClient.getInstance(context).getRetrofit().create(CertApi.class)
                .getOcrSecret().subscribeOn(Schedulers.io()).blockingFirst();
        return result.getData();
    }
}
