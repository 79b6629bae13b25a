package app.network;

import okhttp3.Interceptor;

/**
 * What ApiClient needs to build its HTTP client: the base URL, the timeouts, whether the platform's
 * own socket factory may be used, and an interceptor that is added to every request.
 */
public interface ApiConfig extends Interceptor {

    String getAPIUrl();

    long getConnectionTimeoutInSeconds();

    long getReadTimeoutInSeconds();

    long getWriteTimeoutInSeconds();

    boolean isSafeClient();
}
