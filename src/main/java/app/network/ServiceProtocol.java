package app.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The ApiConfig a ServiceRegistry hands to ApiClient: 30-second timeouts, and the stored session
 * token sent as the Authorization header of each request.
 */
public abstract class ServiceProtocol implements ApiConfig {

    /**
     * The token of the signed-in user, or null or empty when nobody is signed in.
     */
    protected abstract String getAuthorization();

    @Override
    public long getConnectionTimeoutInSeconds() {
        return 30;
    }

    @Override
    public long getReadTimeoutInSeconds() {
        return 30;
    }

    @Override
    public long getWriteTimeoutInSeconds() {
        return 30;
    }

    @Override
    public boolean isSafeClient() {
        return true;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = getAuthorization();
        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
            request = request.newBuilder().header("Authorization", token).build();
        }
        return chain.proceed(request);
    }
}
