package com.ixtevan.muviz.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.FcmData;
import com.ixtevan.muviz.dataholder.FeedId;
import com.ixtevan.muviz.dataholder.UsageData;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client of the backend API. The base URL is the setting API_BASE_URL; every request carries the
 * current USER_ID in the header X-User-Id, read when the request is made, so a sign-in or sign-out
 * applies at once. Callbacks run on the main thread.
 */
public class ApiUtil {

    public static final String USER_HEADER = "X-User-Id";

    private static ApiUtil instance;

    private final Context appCtx;
    private final Settings settings;
    private String baseUrl;
    private Service service;

    private ApiUtil(Context appCtx) {
        this.appCtx = appCtx;
        settings = new Settings(appCtx);
    }

    /**
     * The client is built again when API_BASE_URL has changed since the last call (or the
     * application is another one, as between tests).
     */
    public static synchronized ApiUtil getInstance(Context ctx) {
        Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.appCtx != appCtx) {
            instance = new ApiUtil(appCtx);
        }
        String url = instance.settings.getStr("API_BASE_URL");
        if (!url.equals(instance.baseUrl)) {
            instance.build(url);
        }
        return instance;
    }

    private void build(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    String userId = settings.getStr("USER_ID");
                    if (!Commons.isNullOrEmpty(userId)) {
                        request.header(USER_HEADER, userId);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        service = retrofit.create(Service.class);
        baseUrl = url;
    }

    public Service getService() {
        return service;
    }

    /**
     * The shape picked in FilterActivity, as the feeds' shape query: null for "all".
     */
    public String getShapeFilter() {
        String shape = settings.getStr("FILTERED_SHAPE_ID");
        return "all".equals(shape) ? null : shape;
    }

    /**
     * The backend calls. Feeds answer one page of design ids, newest first; page numbers start at
     * 1 and a page past the end is empty.
     */
    public interface Service {

        @GET("feed/similar/{designId}")
        Call<List<FeedId>> getSimilarFeed(@Path("designId") String designId, @Query("page") long page);

        /**
         * The designs carrying the tag, or all shared designs for a null tag; a shape id keeps
         * those with a layer of that shape (null: every shape).
         */
        @GET("feed/tag")
        Call<List<FeedId>> getTagFeed(@Query("tag") String tag, @Query("shape") String shape,
                                      @Query("page") long page);

        @GET("feed/shared/{userId}")
        Call<List<FeedId>> getSharedFeed(@Path("userId") String userId, @Query("page") long page);

        /** Designs the current user loves, the latest loved first. */
        @GET("feed/loved")
        Call<List<FeedId>> getLovedFeed(@Query("page") long page);

        @GET("designs/{designId}")
        Call<DesignData> getDesign(@Path("designId") String designId);

        @GET("designs/{designId}/loves")
        Call<Long> getLoveCount(@Path("designId") String designId);

        /** Whether the current user loves the design. */
        @GET("designs/{designId}/loved")
        Call<Boolean> isLoved(@Path("designId") String designId);

        @POST("designs/{designId}/love")
        Call<Void> love(@Path("designId") String designId, @Body UsageData usageData);

        @POST("designs/{designId}/unlove")
        Call<Void> unLove(@Path("designId") String designId, @Body UsageData usageData);

        @POST("designs/{designId}/applied")
        Call<Void> recordApplied(@Path("designId") String designId);

        /** Shares a design as the current user; the answer holds its designId and inAppUrl. */
        @POST("designs")
        Call<DesignData> shareDesign(@Body DesignData designData);

        /** Moves the loves and creations of oldUserId to the current user. */
        @POST("users/{oldUserId}/convert")
        Call<Void> convertUser(@Path("oldUserId") String oldUserId);

        @GET("creations")
        Call<List<CreationBean>> getCreations();

        @DELETE("creations")
        Call<Void> deleteCreations();

        /** Stores the given creations of the current user and answers all of them. */
        @POST("creations/sync")
        Call<List<CreationBean>> syncCreations(@Body List<CreationBean> creations);

        @POST("fcm")
        Call<Void> addFcm(@Body FcmData fcmData);
    }
}
