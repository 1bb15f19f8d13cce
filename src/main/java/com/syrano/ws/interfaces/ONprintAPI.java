/*
 * Retrofit declaration of the enriched-image, picture and click endpoints. Each method returns an
 * unexecuted Call whose raw ResponseBody the caller runs and parses.
 */
package com.syrano.ws.interfaces;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface ONprintAPI {

    /**
     * The file and a JSON part named "query" go out together in one multipart request.
     */
    @Multipart
    @POST("api/EnrichedImages")
    Call<ResponseBody> getEnrichedImage(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part file, @Part("query") RequestBody contentJson);

    /**
     * With a leading slash, Retrofit resolves this path from the host root, unlike the relative
     * "api/..." paths.
     */
    @GET("/api/EnrichedImages")
    Call<ResponseBody> getEnrichedImageById(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> id);

    @Multipart
    @POST("api/Pictures/Search")
    Call<ResponseBody> getPicture(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part file, @Part("query") RequestBody contentJson);

    @GET("/api/Pictures")
    Call<ResponseBody> getPictureById(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> id);

    @POST("api/Clicks")
    Call<ResponseBody> sendClick(@Header("SessionId") String sessionId, @Body String actionJson);
}
