/*
 * Declares the game API as Retrofit calls that return RxJava observables, and builds one shared
 * client for it. Most calls post form fields to paths under ApiConfig.baseUrl; the ones with a Url
 * parameter go to a full address the caller gives. A custom converter turns each body into an
 * ApiResponse, so a reply with a non-zero code never reaches onNext. Uploads send the file as a
 * multipart part and the ukey in the query string.
 */
package com.game.guess.api;

import com.game.guess.chat.CodedIOException;
import com.game.guess.core.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The game API. Every reply is {"code":0,"msg":"...","result":...}; a non-zero code arrives in
 * onError as a CodedIOException carrying msg and code.
 */
public interface ApiClient {

    /**
     * The Url parameter replaces the base address for this call; the other fields are sent
     * form-encoded.
     */
    @FormUrlEncoded
    @POST
    Observable<ApiResponse> loginVsPass(@Url String url, @Field("areaCode") int areaCode,
                                        @Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("USER/login.json")
    Observable<ApiResponse> login(@Field("ukey") String ukey);

    @FormUrlEncoded
    @POST("ROOM/join.json")
    Observable<ApiResponse> joinRoom(@Field("ukey") String ukey, @Field("roomNum") int roomNum);

    @FormUrlEncoded
    @POST("ROOM/lastRoom.json")
    Observable<ApiResponse> getLastRoom(@Field("ukey") String ukey);

    @GET("CONFIG/adv.json")
    Observable<ApiResponse> getAdvList();

    @FormUrlEncoded
    @POST("USER/nearby.json")
    Observable<ApiResponse> getNearbyList(@Field("ukey") String ukey);

    @GET("CONFIG/game.json")
    Observable<ApiResponse> getGameConfig();

    @FormUrlEncoded
    @POST("ROOM/create.json")
    Observable<ApiResponse> createRoom(@Field("ukey") String ukey);

    @FormUrlEncoded
    @POST("ROOM/fastJoin.json")
    Observable<ApiResponse> fastJoin(@Field("ukey") String ukey);

    @FormUrlEncoded
    @POST("QUESTION/play.json")
    Observable<ApiResponse> submitPlayQuestion(@Field("userId") String userId, @Field("question") String question,
                                               @Field("tips") String tips);

    @FormUrlEncoded
    @POST("QUESTION/punish.json")
    Observable<ApiResponse> submitPunishQuestion(@Field("userId") String userId, @Field("title") String title);

    @FormUrlEncoded
    @POST("LOG/check.json")
    Observable<ApiResponse> checkUploadLog(@Field("uid") String uid);

    /**
     * For the multipart uploads the caller gives the target address, and the ukey goes in the
     * query string.
     */
    @Multipart
    @POST
    Observable<ApiResponse> uploadAudio(@Url String url, @Query("ukey") String ukey, @Part MultipartBody.Part file);

    @Multipart
    @POST
    Observable<ApiResponse> uploadImage(@Url String url, @Query("ukey") String ukey, @Part MultipartBody.Part file);

    class ApiService {

        private static ApiClient instance;

        /**
         * Built once, on the ApiConfig.baseUrl of that moment.
         */
        public static synchronized ApiClient getInstance() {
            // Synchronized, so two first calls on different threads still build a single client.
            if (instance == null) {
                instance = new Retrofit.Builder().baseUrl(ApiConfig.baseUrl)
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .addConverterFactory(new Converter.Factory() {
                            @Override
                            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                                // Returning null tells Retrofit this factory does not handle the
                                // type; only ApiResponse is decoded here.
                                if (type != ApiResponse.class) {
                                    return null;
                                }
                                return new Converter<ResponseBody, ApiResponse>() {
                                    @Override
                                    public ApiResponse convert(ResponseBody body) throws IOException {
                                        try {
                                            JSONObject json = new JSONObject(body.string());
                                            // optInt gives 0 when code is missing or not numeric,
                                            // so such a reply counts as success; for
                                            // {"code":3,"msg":"x"} the call fails with message x
                                            // and code 3.
                                            int code = json.optInt("code");
                                            if (code != 0) {
                                                throw new CodedIOException(json.optString("msg"), code);
                                            }
                                            return new ApiResponse(json);
                                        } catch (JSONException e) {
                                            // Malformed JSON also ends in onError, as an
                                            // IOException wrapping the parse error.
                                            throw new IOException(e);
                                        } finally {
                                            // The body is closed on every path, including the
                                            // coded-error and parse-error throws.
                                            body.close();
                                        }
                                    }
                                };
                            }
                        })
                        .build().create(ApiClient.class);
            }
            return instance;
        }
    }
}
