/*
 * Dagger module building one OkHttpClient and one Retrofit BpService per component. The client's
 * interceptor attaches a bearer token to each outgoing request; the service converts bodies with
 * Gson and returns RxJava 2 Observables.
 */
package zzw.library.http;

import android.content.Context;
import android.text.TextUtils;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import zzw.library.http.api.Api;
import zzw.library.util.PreferenceUtils;

/**
 * 网络模块: 每个请求带上登录保存的 TOKEN; Retrofit 在第一次 getBpService() 时才按 Api.BASE_URL 创建
 */
@Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            // The token is read on every request, not cached, so a newly saved or cleared token
            // applies from the next call on.
            String token = PreferenceUtils.getString("TOKEN");
            Request request = chain.request();
            // With a null or empty token the request goes out unchanged.
            if (!TextUtils.isEmpty(token)) {
                // header() replaces any Authorization value already on the request.
                request = request.newBuilder().header("Authorization", "Bearer " + token).build();
            }
            return chain.proceed(request);
        }).build();
    }

    @Provides
    @Singleton
    BpService provideBpService(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(BpService.class);
    }
}
