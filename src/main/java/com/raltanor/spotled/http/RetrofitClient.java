package com.raltanor.spotled.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.manager.UserManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The backend client. Bodies and answers are fastjson, calls come back as Rx types. The base URL
 * is Constants.GATEWAY unless the system property spotled.gateway names another one (a local
 * stand-in server for runs and tests).
 */
public class RetrofitClient {

    private static volatile RetrofitClient instance;

    private final APIService api;

    private RetrofitClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                // The logged-in user's login token goes in a plain "token" header (whose account).
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = getToken();
                    if (token == null || token.isEmpty()) {
                        return chain.proceed(request);
                    }
                    return chain.proceed(request.newBuilder().header("token", token).build());
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("spotled.gateway", Constants.GATEWAY))
                .client(client)
                .addConverterFactory(new Retrofit2ConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(APIService.class);
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public APIService getApi() {
        return api;
    }

    private static String getToken() {
        UserManager userManager = ApplicationContext.getInstance().getUserManager();
        if (userManager == null) {
            return null;
        }
        User user = userManager.getCurrentUser();
        return user == null ? null : user.getToken();
    }
}
