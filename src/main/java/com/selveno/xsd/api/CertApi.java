/*
 * Retrofit interface: each method returns an Observable of the server's Result, and its path is
 * relative to the base URL of the Retrofit instance that creates it.
 */
package com.selveno.xsd.api;

import com.selveno.bdconnector.entity.Result;
import com.selveno.xsd.entity.OcrSecret;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Identity certification: the OCR SDK's key pair and the submission of a checked ID card.
 */
public interface CertApi {
    /**
     * The data of the Result is parsed into OcrSecret.
     */
    @GET("xsd/api/ocr/secret")
    Observable<Result<OcrSecret>> getOcrSecret();

    /**
     * The body holds uid, name, cardNum, sex (0 man, 1 woman), front and back (the uploaded sides' URLs).
     */
    @POST("xsd/api/cert/submit")
    Observable<Result> submit(@Body Map<String, Object> cert);
}
