/*
 * Sends one blocking HTTP call and turns the XML reply into a ResultWebServiceModel for the
 * listener. All the work happens in the constructor, which calls back before it returns, so it
 * must not run on Android's main thread.
 */
package com.dalteto.xccs.platform.live.http;

import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;

/**
 * 与webService交互
 */
public class HttpRequest<T> {

    public HttpRequest(String url, String method, T params, OnHttpRequestListener listener) {

        Request request = null;

        // Only GET and POST build a request. GET sends just the address; POST sends params as a
        // JSON body, so a map with one entry, phone, gives {"phone":"..."}.
        if (method.equals("GET")) {
            request = new Request.Builder()
                    .url(url)
                    .build();
        }else if(method.equals("POST")){
            Gson gson = new Gson();
            String jsonParam = gson.toJson(params);
            MediaType type = MediaType.parse("application/json;charset=UTF-8");
            RequestBody requestBody =RequestBody.create(type,jsonParam);
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .post(requestBody)
                    .build();
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(90L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .build();

        // try-with-resources closes the response, which frees its connection. Any error in the
        // call or in parsing reaches the catch and becomes onError(null).
        try (Response response = client.newCall(request).execute()) {

            if(response.isSuccessful()){

                InputStream in = response.body().byteStream();
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "utf-8");

                int event = parser.getEventType();
                StringBuffer sb = new StringBuffer();
                String data = "";

                String message = "";
                boolean success = false;
                while (event != XmlPullParser.END_DOCUMENT) {
                    // Skips events that have no tag name, such as text between tags. After
                    // nextText the parser sits on the end tag and next() moves past it; a repeated
                    // tag overwrites the earlier value.
                    if (!TextUtils.isEmpty(parser.getName())) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                if ("Data".equals(parser.getName())) {
                                    data = parser.nextText();
                                }
                                if ("Message".equals(parser.getName())) {
                                    message = parser.nextText();
                                }
                                if ("Success".equals(parser.getName())) {
                                    // parseBoolean gives true only for "true" in any letter case;
                                    // any other text, or a missing tag, leaves success false.
                                    success = Boolean.parseBoolean(parser.nextText());
                                }
                                break;
                        }
                    }
                    event = parser.next();
                }

                ResultWebServiceModel model = new ResultWebServiceModel(data,message,success);
                listener.onNext(model);
            }else{
                // On a non-2xx status the listener gets null rather than a model, so onError
                // handlers must allow null.
                listener.onError(null);
            }
        }catch (Exception e){
            e.printStackTrace();
            listener.onError(null);
        }

    }
}
