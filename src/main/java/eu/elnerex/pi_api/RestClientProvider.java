package eu.elnerex.pi_api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClientProvider {

    private static RestClientProvider restClientProvider;
    /**
     * Static, so every caller of instance() shares it; services keep the Retrofit they were
     * created from.
     */
    private static Retrofit retrofit;

    private RestClientProvider() {
        createRetrofit();
    }

    /**
     * Created lazily on the first call, and the constructor builds the localhost Retrofit.
     */
    public static RestClientProvider instance() {
        if (restClientProvider == null) {
            restClientProvider = new RestClientProvider();
        }
        return restClientProvider;
    }


    public <T> T createService(Class<T> serviceClass) {
        if (retrofit == null) {
            createRetrofit();
        }
        return retrofit.create(serviceClass);
    }

    public void setBaseUrl(String base) {
        retrofit = new Retrofit.Builder()
                .baseUrl("http://" + base + ":8080/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(defaultClient())
                .build();
    }

    private void createRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:8080/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(defaultClient())
                .build();
    }

    private OkHttpClient defaultClient() {
        // Connect, read and write each allow seven minutes; every Retrofit build gets its own
        // client.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(7, TimeUnit.MINUTES)
                .readTimeout(7, TimeUnit.MINUTES)
                .writeTimeout(7, TimeUnit.MINUTES);

        return okHttpClientBuilder.build();
    }
}
