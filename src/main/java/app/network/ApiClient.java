package app.network;

import android.content.Context;

import app.resources.StringIds;
import com.tenpearls.android.service.converters.ServiceConverterFactory;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;


/**
 * HTTPS client should only be created once and used for all requests.
 */

public final class ApiClient {

    /**
     * Created lazily by getInstance, which has no synchronization, so the first call should happen
     * on a single thread.
     */
    private static ApiClient instance;
    /**
     * Set by each initRetrofit call; checkConfigured needs it to build its error message.
     */
    private Context context;

    private ApiConfig config;
    private Retrofit retrofit;

    private ApiClient() {
    }

    /**
     * Returns the platform's default hostname verifier, so host names are still checked.
     */
    private HostnameVerifier createTrustAllHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * @return singleton instance
     */
    public static ApiClient getInstance() {
        // Every caller shares this one instance, and with it the one configured client.
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    //Creates SSLSocketFactory which validates certificates against the platform trust store
    private SSLSocketFactory createSslSocketFactory() {
        // Any failure is printed and null is returned instead of a factory.
        SSLContext sslContext;

        try {
            sslContext = SSLContext.getInstance("SSL");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            sslContext.init(null, createTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return sslContext.getSocketFactory();
    }


    /**
     * A null KeyStore makes the factory use the platform's default trust store. On failure this
     * returns null, and SSLContext.init then falls back to the installed default trust managers.
     */
    private TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /** applyHeaders
     *
     * collects the given headers into a header builder and returns a rebuilt copy of the client
     * that adds them to every request
     */
    private OkHttpClient applyHeaders(OkHttpClient client, HashMap<String,String> headers) {

        // The builder is taken from the given client, so the client's existing settings carry over
        // into the returned copy.
        OkHttpClient.Builder builder = client.newBuilder();

        Headers.Builder requestBuilder =  new Headers.Builder();

        Iterator it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mapElement = (Map.Entry)it.next();
            requestBuilder.add( (String)mapElement.getKey() , (String)mapElement.getValue());
        }
        Headers extraHeaders = requestBuilder.build();
        builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .headers(chain.request().headers().newBuilder().addAll(extraHeaders).build()).build()));
        return builder.build();
    }

    /**
     * Throws IllegalArgumentException with a localized message when no config is set. The context
     * must already be set, otherwise reading the message throws a NullPointerException.
     */
    private void checkConfigured() {

        if (config == null) {
            throw new IllegalArgumentException(context.getString(StringIds.error_message_service_protocol));
        }
    }


    /**
     * buildHttpClient
     *
     * Builds basic HTTP client which can be used by Retrofit
     */
    public OkHttpClient buildHttpClient() {

        // Starts from a newly created instance each time, so nothing is shared with earlier
        // builds.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        HttpLoggingInterceptor requestLogging = new HttpLoggingInterceptor();
        requestLogging.setLevel(HttpLoggingInterceptor.Level.NONE);

        HttpLoggingInterceptor responseLogging = new HttpLoggingInterceptor();
        requestLogging.setLevel(HttpLoggingInterceptor.Level.NONE);

        //if the config is not a safe client, give the HTTP client its own socket factory and hostname verifier
        if (!config.isSafeClient()) {
            builder.sslSocketFactory(createSslSocketFactory());
            builder.hostnameVerifier(createTrustAllHostnameVerifier());
        }

        // The config object itself is registered on the builder, ahead of the two logging objects.
        builder.addInterceptor(this.config);
        builder.addInterceptor(requestLogging);
        builder.addInterceptor(responseLogging);
        // All three timeouts come from the config and are given in seconds.
        builder.connectTimeout(config.getConnectionTimeoutInSeconds(), TimeUnit.SECONDS);
        builder.readTimeout(config.getReadTimeoutInSeconds(), TimeUnit.SECONDS);
        builder.writeTimeout(config.getWriteTimeoutInSeconds(), TimeUnit.SECONDS);

        return builder.build();
    }


    /**
     * Stays null until initRetrofit or initRetrofitWithHeaders has run.
     */
    public ApiConfig getConfig() {
        return config;
    }

    /**
     * Initialise API Client singleton with its current configuration.
     *
     * @param context not null
     * @throws IllegalArgumentException if no configuration has been set
     */

    public final void init(Context context, boolean rebuild) {
        // Passes the stored config back in, so an earlier initRetrofit must have set it. Otherwise
        // checkConfigured throws.
        ApiClient.getInstance().initRetrofit(getConfig(), context, rebuild);
    }

    public void initRetrofit(final ApiConfig config, final Context context, boolean rebuild) {

        // Context and config are stored before the check. Passing a null config therefore clears
        // the old one, and later createService calls return null.
        this.context = context;
        this.config = config;
        checkConfigured();

        // If we already have a retrofit and no rebuild is requested, keep it
        if (retrofit != null && !rebuild) {
            return;
        }

        OkHttpClient httpClient = buildHttpClient();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base URL comes from the config. The converter factories are consulted in the order
        // they are added.
        retrofitBuilder.baseUrl(config.getAPIUrl());
        retrofitBuilder.client(httpClient);
        retrofitBuilder.addCallAdapterFactory(new ServiceCallAdapterFactory());
        retrofitBuilder.addConverterFactory(new ServiceConverterFactory());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofit = retrofitBuilder.build();
    }

    /**
     * Same steps as initRetrofit, except the built client is passed through applyHeaders first.
     */
    public void initRetrofitWithHeaders(final ApiConfig config, final Context context, boolean rebuild, HashMap<String,String> headers) {


        this.context = context;
        this.config = config;
        checkConfigured();

        // If we already have a retrofit and no rebuild is requested, keep it
        if (retrofit != null && !rebuild) {
            return;
        }

        OkHttpClient httpClient = applyHeaders(buildHttpClient(), headers);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(config.getAPIUrl());
        retrofitBuilder.client(httpClient);
        retrofitBuilder.addCallAdapterFactory(new ServiceCallAdapterFactory());
        retrofitBuilder.addConverterFactory(new ServiceConverterFactory());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofit = retrofitBuilder.build();
    }


    /**
     * Using the generic class we only need to specify one client which will build all our requests
     *
     * @param serviceClass not null
     * @param <S>          Service request
     * @return implementation of interface with annotations, or null if no configuration has been set
     */
    public <S> S createService(Class<S> serviceClass) {
        // When no config is set, the exception is printed and null is returned rather than thrown,
        // so callers must check for null.
        try
        {
            checkConfigured();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        // Relies on a config being present, which only happens after an init call has built this
        // instance.
        return retrofit.create(serviceClass);
    }
}
