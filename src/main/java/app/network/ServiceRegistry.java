/*
 * Base for service access. Each initialize overload sets up the shared ApiClient's Retrofit with a
 * protocol, and one of them also adds headers. loadService creates each service interface once
 * through that client and caches it by class in instances.
 */
package app.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ServiceRegistry {

    protected final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    public final void initialize(ServiceProtocol protocol, Context context, boolean isDebug) {
        ApiClient.getInstance()
                .initRetrofit(protocol, context, isDebug);
    }

    public final void initialize(Context context, boolean isDebug) {
        ApiClient.getInstance()
                .initRetrofit(getServiceProtocol(), context, isDebug);
    }

    public final void initialize(Context context, boolean isDebug, HashMap<String, String> headers) {
        ApiClient.getInstance()
                .initRetrofitWithHeaders(getServiceProtocol(), context, isDebug, headers);
    }

    /**
     * Used by the two initialize overloads that take no protocol argument.
     */
    protected abstract ServiceProtocol getServiceProtocol();

    protected final <S> S loadService(Class<S> service) {
        if (!instances.containsKey(service)) {
            instances.put(service, ApiClient.getInstance().createService(service));
        }
        // The cast relies on each key mapping to an instance of its own class, as the put above
        // ensures; subclasses that write to instances must keep that rule.
        return (S) instances.get(service);
    }
}
