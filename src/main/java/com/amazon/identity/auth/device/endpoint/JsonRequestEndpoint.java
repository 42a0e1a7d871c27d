/*
 * Base for endpoints that send their parameters as one JSON object. The header list declares a
 * JSON content type, and the body turns each inherited parameter pair into one string field of
 * that object.
 */
package com.amazon.identity.auth.device.endpoint;

import android.content.Context;
import android.util.Pair;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.dataobject.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequestEndpoint<T extends PatchVersionStore> extends BaseEndpoint<T> {
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String JSON_CONTENT_TYPE = "application/json";

    public JsonRequestEndpoint(final Context context, final AppInfo appInfo) {
        super(context, appInfo);
    }

    @Override
    protected List<Pair<String, String>> getHeaders() {
        // A new list is built on each call, and it holds only the Content-Type pair.
        final List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(new Pair<String, String>("Content-Type", "application/json"));
        return headers;
    }

    @Override
    protected String buildRequestBody() throws AuthError {
        final JSONObject jsonObject = new JSONObject();
        try {
            // Pairs are added in list order, so a repeated key keeps its last value: (a,1) then
            // (a,2) gives {"a":"2"}.
            for (final Pair<String, String> pair : parameters) {
                jsonObject.put(pair.first, pair.second);
            }
            return jsonObject.toString();
        }
        catch (JSONException ex) {
            // A JSONException, such as one from a null key, becomes an AuthError of type
            // ERROR_BAD_PARAM, with the original exception kept as the cause.
            throw new AuthError("Received JSONException while building request", ex, AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
        }
    }
}
