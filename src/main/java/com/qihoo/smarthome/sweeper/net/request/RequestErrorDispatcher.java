/*
 * OkHttp interceptor singleton that returns each response untouched but peeks at its JSON body.
 * When a successful HTTP reply carries a non-zero errno, it builds an ErrorInfo and calls the
 * single registered listener synchronously, on the thread running the call.
 */
package com.qihoo.smarthome.sweeper.net.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sits in the API client and hands every reply whose errno is not 0 to the error listener (102 =
 * session expired, 103 = bad credentials).
 */
public class RequestErrorDispatcher implements Interceptor {
    private static final RequestErrorDispatcher INSTANCE = new RequestErrorDispatcher();

    private OnErrorListener errorListener;

    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    public static RequestErrorDispatcher getInstance() {
        return INSTANCE;
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Read once into a local so a concurrent setErrorListener cannot null it between the check
        // and the call.
        OnErrorListener listener = errorListener;
        if (listener != null && response.isSuccessful()) {
            try {
                // peekBody copies at most 1 MiB without consuming, so the caller still reads the
                // full body. A longer body is cut short, fails to parse, and is skipped by the
                // catch.
                JsonElement json = JsonParser.parseString(response.peekBody(1024 * 1024).string());
                // Arrays, primitives and objects without errno are passed over silently. A
                // non-numeric errno throws and is also swallowed by the catch.
                if (json.isJsonObject() && json.getAsJsonObject().has("errno")) {
                    JsonObject head = json.getAsJsonObject();
                    int errno = head.get("errno").getAsInt();
                    if (errno != 0) {
                        listener.onError(new ErrorInfo(errno, head.has("errmsg") ? head.get("errmsg").getAsString() : null));
                    }
                }
            } catch (RuntimeException e) {
                // not a JSON reply
            }
        }
        return response;
    }
}
