package app.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import m.m_2;

class ServiceCallAdapterFactory extends m.c_2.a {

    @Override
    public m.c_2<ServiceCall<?>> a(final Type type, Annotation[] annotations, m_2 retrofit) {
        // Returning null lets the other factories handle types that are not ServiceCall.
        if (m.c_2.a.c(type) != ServiceCall.class) return null;

        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("ServiceCall must have generic type " +
                    "(e.g., ServiceCall<ResponseBody>)");
        }

        // For ServiceCall<Foo> the response body type is Foo.
        final Type responseType = m.c_2.a.b(0, (ParameterizedType) type);

        return new m.c_2<ServiceCall<?>>() {

            @Override
            public Type a() {
                return responseType;
            }

            @Override
            public <R> ServiceCall<R> b(m.b<R> call) {
                // A new wrapper with default retry settings is created for every request.
                return new ServiceCallImpl<>(call);
            }
        };
    }
}
