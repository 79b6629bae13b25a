package com.tenpearls.android.service.converters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.network.model.BaseModel;
import app.util.JsonUtils;
import app.view.JsonLoadable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts the app's hand-built JSON: request bodies that extend BaseModel are sent as their own
 * fields with the entries of getJson() (if any) added over them, and response types that implement JsonLoadable are filled through loadJson. Any
 * other type is left to the converters added after this one.
 */
public class ServiceConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!(type instanceof Class) || !BaseModel.class.isAssignableFrom((Class<?>) type)) return null;
        return (Converter<BaseModel, RequestBody>) value -> {
            JsonObject body = new Gson().toJsonTree(value).getAsJsonObject();
            JsonElement own = value.getJson();
            if (own != null) own.getAsJsonObject().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
            return RequestBody.create(JSON, body.toString());
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!(type instanceof Class) || !JsonLoadable.class.isAssignableFrom((Class<?>) type)) return null;
        final Class<?> loadable = (Class<?>) type;
        return (Converter<ResponseBody, Object>) body -> {
            try {
                JsonLoadable result = (JsonLoadable) loadable.getDeclaredConstructor().newInstance();
                result.loadJson(JsonUtils.parseJson(body.string()));
                return result;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }
}
