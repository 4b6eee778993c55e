/*
 * getClient builds one Retrofit ApiInterface with a Gson converter and caches it in static fields,
 * so each RootModel is sent as JSON to fcm/send, relative to the base address. The method is
 * synchronized, so two callers never build two clients or see the cached address and client out of
 * step.
 */
package com.alvanex.notification;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit client for the push service. Its base address is the system property
 * {@code alvanex.push.url} (ending with "/"), so a run or test can point it at a local server;
 * the client is rebuilt whenever that address changes.
 */
public class WebServiceCaller {

    private static final String DEFAULT_BASE_URL = "https://fcm.googleapis.com/";

    private static String baseUrl;
    private static ApiInterface client;

    public static synchronized ApiInterface getClient() {
        String base = System.getProperty("alvanex.push.url", DEFAULT_BASE_URL);
        // A new client is built when none exists yet or when the property changed since the last
        // build; for example, a test that points the property at a local server gets a fresh
        // client on its next call and the cached one after that.
        if (client == null || !base.equals(baseUrl)) {
            client = new Retrofit.Builder()
                    .baseUrl(base)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface.class);
            // The address is recorded only after the build succeeds; if Retrofit rejects the
            // address (it requires the trailing slash), the exception reaches the caller and the
            // previous client and address stay.
            baseUrl = base;
        }
        return client;
    }

    public interface ApiInterface {
        @POST("fcm/send")
        Call<ResponseBody> sendNotification(@Body RootModel rootModel);
    }
}
