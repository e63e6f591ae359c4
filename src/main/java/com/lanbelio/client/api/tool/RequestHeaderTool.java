/*
 * Adds headers to an outgoing OkHttp request: the shared header set from Commons for each request
 * handled here, plus a "token" header when the URL path contains the public login or mobile-auth
 * endpoint.
 */
package com.lanbelio.client.api.tool;

import com.meishubao.common.net.interceptor.HeaderInterceptor;
import com.lanbelio.client.util.Commons;
import com.lanbelio.client.util.GlobalConstants;

import okhttp3.Request;

public class RequestHeaderTool extends HeaderInterceptor {
    @Override
    protected void prepareHeaders(Request original) {
        headers.putAll(Commons.getHeaders());
        if (original.url().toString().contains("api/public/login")
           || original.url().toString().contains("api/public/mobileauth")) {
            // If no init result exists yet, the token header is still added, with an empty string
            // as its value.
            headers.put("token", GlobalConstants.getInitResult() == null ? "" : GlobalConstants.getInitResult().token);
        }

    }
}
