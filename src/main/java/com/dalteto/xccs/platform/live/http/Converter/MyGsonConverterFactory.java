/*
 * Plugs Gson into Retrofit in both directions: outgoing request objects become JSON bodies, and
 * incoming bodies are parsed into the declared return type. When the parsed object is an
 * HttpResponse that reports failure, conversion throws ResultException with the server's
 * description, so callers get the error through Retrofit's failure path instead of a result.
 * Instances come only from create(), each with its own Gson.
 */
package com.dalteto.xccs.platform.live.http.Converter;

import com.dalteto.xccs.platform.live.http.ResultException;
import com.dalteto.xccs.platform.live.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Request bodies go out as Gson JSON. Answers are read with Gson; an HttpResponse whose
 * StatusCode is not 200 is raised as a ResultException carrying its StatusDesc.
 */
public class MyGsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;

    private MyGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static MyGsonConverterFactory create() {
        return new MyGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once, when Retrofit asks for this converter, and is reused for
        // each response of that type.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    Object result = adapter.fromJson(value.charStream());
                    // Only HttpResponse results are checked; any other type passes through
                    // unchanged.
                    if (result instanceof HttpResponse && !((HttpResponse) result).isSuccess()) {
                        HttpResponse response = (HttpResponse) result;
                        throw new ResultException(response.getStatusDesc());
                    }
                    return result;
                } finally {
                    // Closing in finally releases the body whether parsing succeeds, parsing
                    // throws or the status check raises.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // The parameter annotations are ignored; every body goes out with the fixed JSON
                // media type.
                return RequestBody.create(MEDIA_TYPE, gson.toJson(value));
            }
        };
    }
}
