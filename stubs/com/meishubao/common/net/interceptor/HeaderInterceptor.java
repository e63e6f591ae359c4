// Stand-in for a shared OkHttp interceptor library (not served): before each request the subclass
// fills `headers` in prepareHeaders(request); they are then added to the request.
package com.meishubao.common.net.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HeaderInterceptor implements Interceptor {
    protected Map<String, String> headers = new HashMap<>();

    protected abstract void prepareHeaders(Request original);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder b = original.newBuilder();
        synchronized (this) {
            headers.clear();
            prepareHeaders(original);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) b.header(e.getKey(), e.getValue());
            }
        }
        return chain.proceed(b.build());
    }
}
