/*
 * Retrofit call adapter factory that lets service interfaces return ServiceCall. For such a return
 * type it uses the first type argument as the response body type and wraps each Retrofit call in a
 * ServiceCallImpl.
 */
package app.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

class ServiceCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ServiceCall<?>> get(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try its other adapter factories for any other return type.
        if (getRawType(type) != ServiceCall.class) return null;

        // A raw ServiceCall with no type argument fails here, when Retrofit looks up an adapter
        // for the method.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("ServiceCall must have generic type " +
                    "(e.g., ServiceCall<ResponseBody>)");
        }

        final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);

        return new CallAdapter<Object, ServiceCall<?>>() {

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ServiceCall<?> adapt(Call<Object> call) {
                return new ServiceCallImpl<>(call);
            }
        };
    }
}
