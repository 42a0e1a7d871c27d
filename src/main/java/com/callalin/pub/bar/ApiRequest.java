/*
 * Packages one HTTP call for ApiRequester. The constructor resolves the target URL from the server
 * info and endpoint, and keeps the HTTP method, an optional body builder and the result callback.
 * send hands the whole object to ApiRequester.deliver, which reads it back through the getters.
 * The JSON body is built only when getBody is called, off the main thread, from a BaseBody
 * subclass that gathers app and device fields; ExtendedBody adds the current build and patch
 * versions to those.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T bounds the body to BaseBody so getBody can always call buildBody; a null body is allowed and
 * means no payload.
 */
class ApiRequest<T extends ApiRequest.BaseBody> {
    private String url;
    private ApiRequester.HttpMethod httpMethod;
    private T body;
    private ApiRequester.ResultCallback callback;

    ApiRequest(Context context,
               ServerInfo serverInfo, Endpoint endpoint, ApiRequester.HttpMethod httpMethod, T body,
               ApiRequester.ResultCallback callback) {
        // The URL is fixed once here, so later changes to the app id or build number do not alter
        // a request already built.
        this.url = buildUrl(context, serverInfo, endpoint);
        this.httpMethod = httpMethod;
        this.body = body;
        this.callback = callback;
    }

    private String buildUrl(Context context, ServerInfo serverInfo, Endpoint endpoint) {
        // Three endpoints are served from the CDN under the app id, and only STATIC_VERSION_CEHCK
        // also adds the build number: CDN url C, app id A and build 42 give C/A/42/endpoint.
        if (EndpointType.STATIC_VERSION_CEHCK == endpoint) {
            return String.format("%s/%s/%s/%s"
                    , serverInfo.getCdnUrl()
                    , NXPatcher.getConfig().getAppId()
                    , AppUtils.getBuildNumber(context)
                    , endpoint);
        } else if (EndpointType.GROUP == endpoint) {
            return String.format("%s/%s/%s"
                    , serverInfo.getCdnUrl()
                    , NXPatcher.getConfig().getAppId()
                    , endpoint);
        } else if (EndpointType.SDK_CONFIG == endpoint) {
            return String.format("%s/%s/%s"
                    , serverInfo.getCdnUrl()
                    , NXPatcher.getConfig().getAppId()
                    , endpoint);
        } else {
            // Any other endpoint goes to the API host, then the service id, the fixed segment v1.1
            // and the endpoint, e.g. H/S/v1.1/E.
            return String.format("%s/%s/%s/%s"
                    , serverInfo.getApiUrl()
                    , serverInfo.getServiceId(), "v1.1", endpoint);
        }
    }

    ApiRequester.ResultCallback getCallback() {
        return callback;
    }

    void send(Context context) {
        ApiRequester.deliver(context, this);
    }

    ApiRequester.HttpMethod getHttpMethod() {
        return httpMethod;
    }

    JSONObject getBody(Context context) {
        // Building is refused on the main thread: a warning is logged and null returned, the same
        // result as a request without a body, so callers must call this from a worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.warn("Request to get body must not be called from main thread");
            return null;
        }
        if (body == null) {
            return null;
        }
        return body.buildBody(context);
    }

    String getUrl() {
        return url;
    }

    static class ExtendedBody extends BaseBody {
        @Override
        JSONObject buildBody(Context context) {
            JSONObject body = super.buildBody(context);
            // Fields are added only when the base produced an object; a JSONException keeps the
            // fields put before it and drops the rest.
            if (body != null) {
                try {
                    body.put("curr_build_version", AppUtils.getBuildVersion(context));
                    body.put("curr_build_number", AppUtils.getBuildNumber(context));
                    body.put("curr_patch_version", AppUtils.getPatchVersion(context, "default"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return body;
        }
    }

    static abstract class BaseBody {

        protected BaseBody() {
        }

        /**
         * A JSONException is printed and the partly filled object is still returned, so a body is
         * never null from this base.
         */
        JSONObject buildBody(Context context) {
            JSONObject body = new JSONObject();
            try {
                String appId = NXPatcher.getConfig().getAppId();
                // When no app id is configured, the package name is sent as market_game_id
                // instead.
                body.put("market_game_id", appId == null ? AppUtils.getPackageName(context) : appId);
                body.put("language", AppUtils.getLanguage());
                body.put("advertising_id", AppUtils.getAdvertisingId(context));
                body.put("market_code", AppUtils.getMarketCode(context));
                body.put("country", AppUtils.getCountry());
                body.put("sdk_version", AppUtils.getSdkVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return body;
        }
    }
}
