/*
 * Sends HTTP requests through one Volley queue that keeps no cache, either asynchronously with
 * listener callbacks or synchronously by blocking on a future, and turns every outcome into an
 * NXToyResult. Before sending, each request gets a header decorator that adds game and session
 * identifiers. Response bytes are decrypted for Bolt requests, have their error fields renamed for
 * Boara requests, and are then parsed into the request's result class. Volley failures are sorted
 * into error codes by cause, by HTTP status and by request family. When a Bolt response reports an
 * expired token, a new token is fetched, the registered token listener is told, and the original
 * request is sent again with the new token.
 */
package com.callalin.core.requestpostman;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyTokenUpdateEvent;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXPToyEveRequest;
import com.callalin.core.requestpostman.request.NXToyBoaraRequest;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.request.RequestHeaderDecorator;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.games.GameIdentifiers;
import com.callalin.platform.games.Games;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds one started RequestQueue and an optional token listener, shared by every request posted
 * through the instance; getInstance returns a shared instance that is created lazily, though the
 * public constructor can still make more.
 */
public class NXToyRequestPostman {
    /**
     * DefaultRetryPolicy counts retries after the first attempt, so a value of 1 allows two
     * attempts in all.
     */
    public final int MAX_RETRIES_COUNT = 1;
    /**
     * Timeout of the first attempt; Volley grows it by the backoff on each retry, and
     * syncWaitMillis also starts from it.
     */
    public final int TIME_OUT_MILLISECONDS = 30000; // 30 seconds
    private RequestQueue requestQueue = null;
    /**
     * Optional receiver of token refresh and token delete events from Bolt responses; while it is
     * null those events are skipped and the requests still proceed.
     */
    private NXToyTokenUpdateEvent toyTokenUpdateEvent = null;

    /**
     * NoCache stores no responses, so every request goes to the network. start() launches Volley's
     * dispatcher threads; without it, added requests would stay queued and synchronous callers
     * would wait until their timeout.
     */
    public NXToyRequestPostman() {
        // Instantiate the cache
        Cache cache = new NoCache();

        // Set up the network to use HttpURLConnection as the HTTP client.
        Network network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        requestQueue = new RequestQueue(cache, network);

        // Start the queue
        requestQueue.start();
    }

    /**
     * Renames a top-level key in place by moving its value, e.g. {"code":5} becomes
     * {"errorCode":5}. A null object or a missing key leaves the object unchanged, and an existing
     * value under the new name is overwritten.
     */
    private void changeFieldName(final JsonObject result, String fieldName, String changeFieldName) {
        if (result == null) {
            return;
        }

        if (result.has(fieldName)) {
            // The value is added under the new name before the old key is removed, so it is never
            // dropped in between.
            result.add(changeFieldName, result.get(fieldName));
            result.remove(fieldName);
        }
    }

    /**
     * Overwrites the bytes returned by getMessageBody with zeros once a result has been built for
     * the request; a null request or a null body is skipped.
     */
    private void clearMessageBody(final NXToyRequest toyRequest) {
        if (toyRequest == null) {
            return;
        }

        byte[] messageBody = toyRequest.getMessageBody();

        if (messageBody != null) {
            Arrays.fill(messageBody, (byte) 0);
        }
    }

    /**
     * Boara servers report errors as code and message, so a JSON object body is renamed to the
     * errorCode and errorText fields the result classes read. For example,
     * {"code":100,"message":"x"} becomes {"errorCode":100,"errorText":"x"} before parsing. JSON
     * arrays and primitives pass through unchanged, as do null and empty strings.
     */
    @SuppressWarnings("unchecked")
    private NXToyResult convertBoaraResponseToToyResult(final String responseString, final Class<? extends NXToyResult> resultClass) {
        String toyResultContent = responseString;

        if ((responseString != null) && (responseString.length() > 0)) {
            final JsonElement jsonElement;

            try {
                jsonElement = JsonParser.parseString(responseString);
            } catch (JsonParseException e) {
                // Text that is not JSON skips the renaming and is handed on as is, so the parse
                // step decides the result.
                return this.convertSuccessResponseToToyResult(responseString, resultClass);
            }

            if ((jsonElement != null) && (jsonElement.isJsonObject())) {
                final JsonObject jsonResultObject = jsonElement.getAsJsonObject();

                // Boara RS는 error code 필드명을 code, errorText 필드명을 message 로 사용한다.
                this.changeFieldName(jsonResultObject, "code", "errorCode");
                this.changeFieldName(jsonResultObject, "message", "errorText");

                toyResultContent = jsonResultObject.toString();
            }
        }

        return this.convertSuccessResponseToToyResult(toyResultContent, resultClass);
    }

    /**
     * Parses a response body into the request's result class. Three cases: a null class gives
     * PARSE_ERR3; a null or empty body gives a SUCCESS result of that class; and a body the JSON
     * utility cannot convert gives PARSE_ERR1, with the raw body as the second text.
     */
    @SuppressWarnings("unchecked")
    private NXToyResult convertSuccessResponseToToyResult(final String responseString, final Class<? extends NXToyResult> resultClass) {
        if (resultClass == null) {
            NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode()
                    , NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass is null, parsing fail"
                    , "Response parsing fail"
                    , resultClass);

            // Localization uses the locale saved in common preferences; the empty-body SUCCESS
            // result below is returned without this step.
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        } else if ((responseString == null) || responseString.length() == 0) {
            return NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Success", "Success", resultClass);
        }

        try {
            // Any exception from the conversion is caught below, including a cast failure if the
            // parsed object is not an NXToyResult.
            return (NXToyResult) NXJsonUtil.fromObject(responseString, resultClass);
        } catch (Exception e) {
            NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode()
                    , NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class"
                    , responseString
                    , resultClass);

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        }
    }

    /**
     * Makes the error result of a 4xx body from its error fields, under the names its request
     * family uses. A missing field gives PARSE_ERR1.
     */
    private static NXToyResult makeErrorResultFromFields(final JsonObject jsonObject, final String codeKey, final String errorKey, final String descriptionKey, final String requestName, final Class<? extends NXToyResult> resultClass) {
        // JsonObject.get returns null for a missing key, and calling getAsInt or getAsString on
        // that null throws the NullPointerException caught below. For example, a Store body
        // {"error_code":3,"error":"e"} without error_description gives PARSE_ERR1 instead of code
        // 3.
        try {
            return NXNetworkUtil.makeErrorResult(jsonObject.get(codeKey).getAsInt()
                    , jsonObject.get(errorKey).getAsString()
                    , jsonObject.get(descriptionKey).getAsString()
                    , resultClass);
        } catch (NullPointerException npe) {
            // requestName appears only in this log line, so Eve requests are logged under the
            // NXToyBoltRequest name their caller passes.
            ToyLog.e(requestName + " Fail to parsing ErrorResponse, jsonObject:" + jsonObject);

            return NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode()
                    , "Response parsing fail."
                    , NXToyRequestPostman.class.getSimpleName() + " fail to json parsing, message is " + npe.getMessage()
                    , resultClass);
        }
    }

    /**
     * Maps a Volley failure to an error result by testing causes and types in a fixed order, and
     * the first match wins. If a NoConnectionError wrapped an UnknownHostException, it would give
     * NETWORK_UNAVAILABLE rather than NETWORK_CONNECTION_LOST, because the host check comes first.
     * Only the ServerError branch reads the response body.
     */
    private NXToyResult convertVolleyErrorToToyResult(final VolleyError volleyError, final NXToyRequest request) {
        if ((volleyError == null) || (request == null)) {
            ToyLog.d("VolleyError is null or request is null.");

            final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode()
                    , "VolleyError or request is null."
                    , NXToyRequestPostman.class.getSimpleName() + "'s VolleyError or request is null."
                    , request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        }

        // A host name that cannot be resolved, such as when the device is offline, is reported as
        // the network being unavailable.
        if (volleyError.getCause() instanceof UnknownHostException) {
            final UnknownHostException unknownHostException = (UnknownHostException) volleyError.getCause();
            ToyLog.d("Catch Network unavailable exception, Please check your network environment. " + unknownHostException.getMessage());
            final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode()
                    , "Network unavailable."
                    , NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please check your network environment. : " + unknownHostException.getMessage()
                    , request.getResultClass());

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        }

        // The connection was refused or could not be made, as opposed to a DNS failure.
        if ((volleyError.getCause() instanceof ConnectException) || (volleyError instanceof NoConnectionError)) {
            ToyLog.d("Catch Connect exception, Please check Toy Server environment. " + volleyError.getMessage());
            final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()
                    , "Network connection exception."
                    , NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, Please check Toy Server environment.: " + volleyError
                    , request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        }

        // Volley raises TimeoutError after every attempt allowed by the retry policy has timed
        // out.
        if (volleyError instanceof TimeoutError) {
            ToyLog.d("Catch Network time out, Please check your network environment. " + volleyError.getMessage());
            final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode()
                    , "Network time out."
                    , NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + volleyError
                    , request.getResultClass());

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        }

        if (volleyError instanceof ServerError) {
            // Without a network response there is no status or body to read, so a generic
            // INVALID_ARGS result is returned.
            if (volleyError.networkResponse == null) {
                ToyLog.d("Catch Server error, but not returns more detail info. " + volleyError.getMessage());
                final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode()
                        , "Server error, but not returns more detail info."
                        , NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + volleyError.getMessage()
                        , request.getResultClass());

                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

                return toyResult;
            }

            final byte[] errorData = volleyError.networkResponse.data;
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String errorString = new String(errorData);
            JsonObject jsonObject;

            try {
                final JsonElement element = JsonParser.parseString(errorString);

                // Gson parses an empty string to JsonNull, so an empty body ends here, as do
                // bodies such as "null" or "[1]".
                if (element.isJsonNull() || !element.isJsonObject()) {
                    ToyLog.d("Catch Server error, but Error string is null or not Json String. " + errorString);

                    final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode()
                            , "Error string is null or not Json String."
                            , NXToyRequestPostman.class.getSimpleName() + "catch Server error, but string is null or not Json String. : " + errorString
                            , request.getResultClass());

                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

                    return toyResult;
                }

                jsonObject = element.getAsJsonObject();
                ToyLog.d("Server error, Json Error String : " + jsonObject);
            } catch (JsonParseException e) {
                ToyLog.e("Catch Server error, but string is not Json String. " + errorString);

                final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode()
                        , "Error string is not Json String."
                        , NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + errorString
                        , request.getResultClass());

                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

                return toyResult;
            }

            // The status decides the branch: 4xx reads family-specific fields, 5xx reads fields
            // only for Community, and 2xx, 3xx and other codes get fixed results.
            final int statusCode = volleyError.networkResponse.statusCode;
            NXToyResult toyResult;

            // For 4xx statuses, each request family uses its own error field names. Push, Store,
            // Bolt and Eve turn a missing field into PARSE_ERR1. Community falls back to
            // COMMUNITY_UNKNOWN_ERROR and empty strings.
            if ((statusCode >= 400) && (statusCode < 500)) {
                // Each element is kept in a variable so that a missing key can be checked before
                // getAsInt or getAsString is called on it.
                JsonElement errorCodeElement;
                JsonElement errorElement;
                JsonElement errorDescriptionElement;

                // Push is tested first, so a request matching more than one family is handled by
                // the earliest branch.
                if (request instanceof NXToyPushRequest) {
                    toyResult = makeErrorResultFromFields(jsonObject, "errorCode", "error", "errorDescription", "NXToyPushRequest", request.getResultClass());
                } else if ((request instanceof NXToyBoltRequest) || (request instanceof NXPToyEveRequest)) {
                    toyResult = makeErrorResultFromFields(jsonObject, "errorCode", "errorText", "errorDetail", "NXToyBoltRequest", request.getResultClass());
                } else if (request instanceof NXToyStoreRequest) {
                    toyResult = makeErrorResultFromFields(jsonObject, "error_code", "error", "error_description", "NXToyStoreRequest", request.getResultClass());
                } else if (request instanceof NXToyCommunityRequest) {
                    // Each missing key gets a default: for example, {"error":"x"} gives code
                    // COMMUNITY_UNKNOWN_ERROR, text "x" and an empty description.
                    toyResult = NXNetworkUtil.makeErrorResult((errorCodeElement = jsonObject.get("errorCode")) != null ? errorCodeElement.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode()
                            , (errorElement = jsonObject.get("error")) != null ? errorElement.getAsString() : ""
                            , (errorDescriptionElement = jsonObject.get("errorDescription")) != null ? errorDescriptionElement.getAsString() : ""
                            , request.getResultClass());
                } else {
                    // Any other family, including Boara, ends here with UNKNOWN_ERROR, and the
                    // body's fields are not read.
                    toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode()
                            , "Unknown request type."
                            , NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type."
                            , request.getResultClass());
                }
            } else if ((statusCode >= 500) && (statusCode < 600)) {
                JsonElement errorCodeElement;
                JsonElement errorElement;
                // Only 500 and 503 let Community read its own error fields. Other 5xx codes such
                // as 502, and every non-Community request, get TOYSERVER_INTERNAL_SERVER_ERROR.
                if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                        || statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    if (request instanceof NXToyCommunityRequest) {
                        JsonElement errorDescriptionElement;
                        toyResult = NXNetworkUtil.makeErrorResult((errorCodeElement = jsonObject.get("errorCode")) != null ? errorCodeElement.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode()
                                , (errorElement = jsonObject.get("error")) != null ? errorElement.getAsString() : ""
                                , (errorDescriptionElement = jsonObject.get("errorDescription")) != null ? errorDescriptionElement.getAsString() : ""
                                , request.getResultClass());
                    } else {
                        toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode()
                                , "Internal server error."
                                , "Request success but toy internal server error. Please Check Toy Server environment."
                                , request.getResultClass());
                    }
                } else {
                    toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode()
                            , "Internal server error."
                            , "Request success but toy internal server error. Please Check Toy Server environment."
                            , request.getResultClass());
                }
            } else if ((statusCode >= 200) && (statusCode < 300)) {
                // A ServerError carrying a 2xx status yields a result whose code is SUCCESS, so a
                // caller that checks only the code sees success.
                toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode()
                        , "Need to redirection."
                        , "Request success but need to redirection. Please Check Toy's request postman."
                        , request.getResultClass());
            } else if ((statusCode >= 300) && (statusCode < 400)) {
                // 3xx statuses are reported as NEED_ADDITIONAL_ACTION.
                toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode()
                        , "Need to additional action."
                        , "Request success but need to additional action. Please Check Toy's request postman."
                        , request.getResultClass());
            } else {
                // Statuses outside 200 to 599, such as 100 or 600, fall here; the text starts with
                // the result class's string form.
                toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode()
                        , request.getResultClass() + "Unknown error"
                        , "Please Check toy's request postman."
                        , request.getResultClass());
            }

            // A single localization step covers every status branch above, after the branch has
            // been chosen.
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            ToyLog.e("Convert Error response to error Result, HttpStatusCode : "
                    + statusCode + ", Error result is : \n "
                    + toyResult);

            return toyResult;
        }


        // A ParseError from Volley means the raw response could not be turned into the request's
        // response type.
        if (volleyError instanceof ParseError) {
            final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode()
                    , "Fail to parsing ErrorResponse."
                    , NXToyRequestPostman.class.getSimpleName() + " fail to parsing ErrorResponse. Volley's response parsingError. : " + volleyError
                    , request.getResultClass());

            ToyLog.e("Fail to parsing ErrorResponse, result:" + toyResult);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        }

        // Any other error type ends here; unlike the branches above, this result is not localized.
        ToyLog.e("Fail to convert error result. UnknownError. requestUrlString:" + request.getHttpURL() + ", volleyError:" + volleyError);

        return NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode()
                , "Fail to convert errorResponse "
                , request.getResultClass() + " fail to convert error result. UnknownError."
                , request.getResultClass());
    }

    /**
     * Decrypts with the algorithm and numeric key taken from the Bolt request and decodes the
     * bytes with the default charset. Any exception propagates to the caller, which maps it to
     * PARSE_ERR1 on the synchronous path and to PARSE_ERR5 on the asynchronous one.
     */
    private String decryptResponse(final byte[] encryptedResponse, final NXToyCryptoType alg, final long key) throws Exception {
        ToyLog.d("Decrypt response using decrypt npsn key.");

        return new String(new NXCrypto().decrypt(encryptedResponse, alg, key));
    }

    /**
     * Get singleton instance.
     */
    public static NXToyRequestPostman getInstance() {
        // The holder class is initialized on the first call, and the JVM runs that initialization
        // once even under concurrent calls.
        return Singleton.instance;
    }

    /**
     * Returns a decorator that copies the request's existing headers and sets six identifier
     * headers over them, replacing any of the same name. The values are read each time the lambda
     * runs, not when it is created, so they reflect the current session credential and game
     * identifiers.
     */
    private RequestHeaderDecorator getRequestHeaderDecorator() {
        return (existRequestHeader) -> {
            // A copy is made so the map passed in is not modified; a null map starts an empty one.
            HashMap<String, String> headerMap = (existRequestHeader != null) ? new HashMap<>(existRequestHeader) : new HashMap<>();
            GameIdentifiers gameIdentifiers = Games.getInstance();
            NXPAuthRequestCredential authRequestCredential = NXToySessionManager.getInstance().getAuthRequestCredential();

            headerMap.put("gid", NXPApplicationConfigManager.getInstance().getServiceId());
            headerMap.put("guid", NXStringUtil.getOrEmpty(authRequestCredential.getGuid()));
            headerMap.put("gsid", NXStringUtil.getOrEmpty(gameIdentifiers.getNXCMDServerID()));
            headerMap.put("gcid", NXStringUtil.getOrEmpty(gameIdentifiers.getCharacterID()));
            headerMap.put("world_id", NXStringUtil.getOrEmpty(gameIdentifiers.getWorldID()));
            headerMap.put("channel_id", NXStringUtil.getOrEmpty(gameIdentifiers.getChannelID()));

            return headerMap;
        };
    }

    /**
     * Posts the request with the default retry policy.
     */
    public void postRequest(final NXToyRequest request, final NXToyRequestListener requestListener) {
        // Defaults are a 30000 ms first timeout, one retry and Volley's default backoff
        // multiplier.
        this.postRequest(request, new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT), requestListener);
    }

    /**
     * Posts the request synchronously with the default retry policy.
     */
    public NXToyResult postSyncRequest(final NXToyRequest request) {
        // With the defaults, the caller waits up to syncWaitMillis(30000, 1), which is 90000 ms.
        return this.postSyncRequest(request, TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT);
    }

    /**
     * Replaces any earlier listener; passing null turns token events off.
     */
    public void setToyTokenUpdateEventListener(NXToyTokenUpdateEvent listener) {
        this.toyTokenUpdateEvent = listener;
    }

    /**
     * Posts the request with the given timeout and retry count.
     */
    public void postRequest(final NXToyRequest request, int timeoutMillis, int maxRetries, final NXToyRequestListener requestListener) {
        this.postRequest(request, new DefaultRetryPolicy(timeoutMillis, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT), requestListener);
    }

    /**
     * Posts the request synchronously with the given timeout and retry count.
     */
    public NXToyResult postSyncRequest(final NXToyRequest request, int timeoutMillis, int maxRetries) {
        // The wait derived from the same timeout and retry values keeps the future from giving up
        // before Volley's last attempt has ended.
        return this.postSyncRequest(request, new DefaultRetryPolicy(timeoutMillis, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT), syncWaitMillis(timeoutMillis, maxRetries));
    }

    /**
     * How long a synchronous caller waits: every attempt the retry policy allows, each with its
     * timeout grown by the backoff as Volley grows it.
     */
    private static long syncWaitMillis(int timeoutMillis, int maxRetries) {
        // Sums the timeouts of all maxRetries + 1 attempts, growing each timeout the way
        // DefaultRetryPolicy does (current += current × multiplier). With 30000 ms, one retry and
        // Volley's default multiplier of 1: the first attempt adds 30000 and grows the timeout to
        // 60000, the second adds 60000, giving 90000. With zero retries the wait is just
        // timeoutMillis.
        long waitMillis = 0;
        int attemptTimeoutMillis = timeoutMillis;
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            waitMillis += attemptTimeoutMillis;
            attemptTimeoutMillis += (int) (attemptTimeoutMillis * DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
        return waitMillis;
    }

    @SuppressWarnings("unchecked")
    private NXToyResult postSyncRequest(final NXToyRequest toyRequest, RetryPolicy retryPolicy, long waitMillis) {
        // The decorator is set before the headers are logged and before Volley calls getHeaders,
        // so both see the added identifiers.
        toyRequest.setRequestHeaderDecorator(this.getRequestHeaderDecorator());
        ToyLog.dd("### HTTPRequest : \n"
                + toyRequest.getMethod() + " "
                + toyRequest.getHttpURL()
                + "\nheader:"
                + NXJsonUtil.toPrettyPrintingJsonString(toyRequest.getMessageHeader())
                + "\nbody:"
                + NXJsonUtil.toPrettyPrintingJsonString(new String(toyRequest.getMessageBody())));

        // RequestFuture serves as both the success and the error listener and blocks in get. This
        // queue delivers responses on the main looper, so calling from the main thread holds back
        // delivery until the wait runs out.
        final RequestFuture<byte[]> future = RequestFuture.newFuture();
        // The anonymous subclass sends the toy request's current body and headers; Volley reads
        // them when it performs the request.
        final Request byteArrayRequest = new NXToyByteArrayRequest(
                toyRequest.getMethod().getValue()
                , toyRequest.getHttpURL()
                , future
                , future) {
            @Override
            public byte[] getBody() {
                return toyRequest.getMessageBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                return toyRequest.getMessageHeader();
            }
        };
        byteArrayRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(byteArrayRequest);

        byte[] response = null;

        try {
            // The wait lasts as long as every attempt of the retry policy, so a request Volley is
            // still trying is not reported to the caller as timed out.
            response = future.get(waitMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException executionException) {
            // Volley failures reach the caller wrapped in ExecutionException and go through the
            // shared error mapping.
            if (executionException.getCause() instanceof VolleyError) {
                NXToyResult toyResult = this.convertVolleyErrorToToyResult((VolleyError) executionException.getCause(), toyRequest);

                // Clear memory
                this.clearMessageBody(toyRequest);

                return toyResult;
            }

            // Any other cause is reported as a lost connection.
            ToyLog.d("Catch exception. message is " + executionException.getMessage());
            NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()
                    , "Fail to post request."
                    , NXToyRequestPostman.class.getSimpleName() + " fail to post " + toyRequest.getClass().getSimpleName() + " message is " + executionException.getMessage()
                    , toyRequest.getResultClass());

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            // Clear memory
            this.clearMessageBody(toyRequest);

            return toyResult;
        } catch (InterruptedException interruptedException) {
            // The interrupted wait is reported as a lost connection, and the request may still
            // complete in the queue.
            ToyLog.d("Catch interrupt signal exception, but not receive response, message : " + interruptedException.getMessage());
            NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()
                    , "Catch interrupt signal exception, but not receive response."
                    , toyRequest.getClass().getSimpleName() + " catch interrupt signal exception, but not receive response. fail to post " + toyRequest.getClass().getSimpleName() + " message is " + interruptedException.getMessage()
                    , toyRequest.getResultClass());

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            // Clear memory
            this.clearMessageBody(toyRequest);

            return toyResult;
        } catch (TimeoutException timeoutException) {
            // The whole wait elapsed without a response or an error being delivered.
            ToyLog.d("Catch Network time out, Please check your network environment. ");
            final NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode()
                    , "Network time out."
                    , NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + timeoutException
                    , toyRequest.getResultClass());

            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

            return toyResult;
        }

        NXToyResult toyResult = null;

        // Only Bolt responses are encrypted; Push, Store and Community bodies are parsed as plain
        // text below.
        if (toyRequest instanceof NXToyBoltRequest) {
            final NXToyBoltRequest boltRequest = (NXToyBoltRequest) toyRequest;
            final String decryptedResponseString;

            try {
                // A decrypt failure returns PARSE_ERR1 at once, and the response is never parsed.
                decryptedResponseString = this.decryptResponse(response, boltRequest.getDecryptType(), boltRequest.getCryptoKey());
                if (NXStringUtil.isNotNull(decryptedResponseString)) {
                    ToyLog.dd("### HTTPResponse : " + decryptedResponseString);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " + e.getMessage());
                final NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode()
                        , "Response decrypt fail."
                        , NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is " + e.getMessage()
                        , toyRequest.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                // Clear memory
                this.clearMessageBody(toyRequest);

                return errorResult;
            }

            toyResult = this.convertSuccessResponseToToyResult(decryptedResponseString, boltRequest.getResultClass());
            // An expired token triggers a blocking token request with default settings. On
            // success, the listener is told, the new token is put into the Bolt request, and the
            // request is sent again through the default overload. That resend replaces the
            // original timeout and retry values with 30000 ms and one retry, and its result is
            // returned as is.
            if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {

                // 발급된 토큰이 만료된 사례 자동으로 토큰을 재발급 하도록 한다.
                final NXToyResult createNpTokenResult = postSyncRequest(new NXToyCreateNPTokenRequest());
                if (createNpTokenResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The cast relies on NXToyCreateNPTokenRequest producing an
                    // NXToyCreateTokenResult.
                    NXToyCreateTokenResult createTokenResult = (NXToyCreateTokenResult) createNpTokenResult;
                    ToyLog.d("Refresh token.");

                    if (this.toyTokenUpdateEvent != null) {
                        this.toyTokenUpdateEvent.onUpdateToken(createTokenResult.result.npToken);
                    }

                    boltRequest.updateNpToken(createTokenResult.result.npToken);
                    return postSyncRequest(boltRequest);
                }

                ToyLog.e("Refresh token fail.");

                // Any failed refresh, whatever its own code, is reported as INVALID_NETWORK.
                final NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode()
                        , "Token refresh fail."
                        , "Token refresh fail."
                        , toyRequest.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                // Clear memory
                this.clearMessageBody(boltRequest);

                return errorResult;
            } // end of if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode())
        } else if (toyRequest instanceof NXToyPushRequest) {
            // Plain families decode the body with the default charset before parsing.
            final String responseString = new String(response);
            toyResult = this.convertSuccessResponseToToyResult(responseString, toyRequest.getResultClass());
        } else if (toyRequest instanceof NXToyStoreRequest) {
            final String responseString = new String(response);
            toyResult = this.convertSuccessResponseToToyResult(responseString, toyRequest.getResultClass());
        } else if (toyRequest instanceof NXToyCommunityRequest) {
            final String responseString = new String(response);
            toyResult = this.convertSuccessResponseToToyResult(responseString, toyRequest.getResultClass());
        }

        // Clear memory
        this.clearMessageBody(toyRequest);

        // The parsed result is returned as the server sent it, including server error codes other
        // than token expiry.
        return toyResult;
    }

    /**
     * Single instance send http request method.
     */
    public void postRequest(final NXToyRequest toyRequest, RetryPolicy retryPolicy, final NXToyRequestListener requestListener) {
        // Unlike the synchronous path, only the method, URL and headers are logged, not the body.
        // The call returns once the request is queued, and the result arrives through
        // requestListener.
        toyRequest.setRequestHeaderDecorator(this.getRequestHeaderDecorator());
        ToyLog.dd("### HTTPRequest : \n"
                + toyRequest.getMethod() + " "
                + toyRequest.getHttpURL()
                + "\nheader:"
                + NXJsonUtil.toPrettyPrintingJsonString(toyRequest.getMessageHeader()));

        // Volley invokes this on its delivery thread after the retry policy is used up. The error
        // is mapped and the body is cleared before the listener, which may be null, is called.
        Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final NXToyResult toyResult = convertVolleyErrorToToyResult(error, toyRequest);

                // Clear memory
                clearMessageBody(toyRequest);

                if (requestListener != null) {
                    requestListener.onComplete(toyResult);
                }
            }
        };

        // Routes a successful body by family: Bolt is decrypted, Boara has its error fields
        // renamed, and the others are parsed directly. For each request, exactly one listener call
        // is made on this path, unless a token refresh hands the call on to a resend.
        Response.Listener<byte[]> requestListener2 = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                NXToyResult toyResult = null;

                if (toyRequest instanceof NXToyBoltRequest) {
                    final NXToyBoltRequest boltRequest = (NXToyBoltRequest) toyRequest;
                    final String decryptedResponseString;
                    final String toyRequestName = toyRequest.getClass().getSimpleName();

                    try {
                        // A decrypt failure here reports PARSE_ERR5, where the synchronous path
                        // uses PARSE_ERR1.
                        decryptedResponseString = decryptResponse(response, boltRequest.getDecryptType(), boltRequest.getCryptoKey());
                        ToyLog.dd("### " + toyRequestName + " HTTPResponse : " + decryptedResponseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d("### " + toyRequestName + " Decrypt fail, and catch exception. message is " + e.getMessage());
                        NXToyResult result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode()
                                , " fail to decrypt."
                                , NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. message is : " + e.getMessage()
                                , boltRequest.getResultClass());

                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                        clearMessageBody(toyRequest);

                        if (requestListener != null) {
                            requestListener.onComplete(result);
                        }

                        return;
                    }

                    toyResult = convertSuccessResponseToToyResult(decryptedResponseString, boltRequest.getResultClass());

                    // An invalid-auth code tells the token listener to drop its token, then falls
                    // through so the caller still receives this result.
                    if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()) {
                        // 잘못된 토큰이다. 저장된 토큰을 제거한다.
                        if (toyTokenUpdateEvent != null) {
                            toyTokenUpdateEvent.onDeleteToken();
                        }
                    } else if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                        // 발급된 토큰이 만료된 사례 자동으로 토큰을 재발급 하도록 한다.
                        ToyLog.d("Refresh token due to token expired.");
                        // The refresh runs asynchronously. This callback returns without notifying
                        // the caller, so the caller's listener is called later, either by the
                        // resent request or by the refresh-failure branch.
                        postRequest(new NXToyCreateNPTokenRequest(), new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    NXToyCreateTokenResult createTokenResult = (NXToyCreateTokenResult) result;
                                    ToyLog.d("Refresh token success.");

                                    if (toyTokenUpdateEvent != null) {
                                        toyTokenUpdateEvent.onUpdateToken(createTokenResult.result.npToken);
                                    }

                                    boltRequest.updateNpToken(createTokenResult.result.npToken);
                                    // The resend uses the default retry policy rather than the one
                                    // passed in, and its outcome goes to the original listener.
                                    postRequest(boltRequest, requestListener);

                                } else {
                                    // Client 에서 리쿼트를 날리는데, 토큰 재발급을 실패하였다.
                                    ToyLog.e("Fail to refresh token.");

                                    // A failed refresh is reported as INVALID_NETWORK, with the
                                    // refresh's own code dropped.
                                    NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode()
                                            , "Token refresh fail."
                                            , "Token refresh fail."
                                            , toyRequest.getResultClass());
                                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

                                    clearMessageBody(boltRequest);

                                    if (requestListener != null) {
                                        requestListener.onComplete(errorResult);
                                    }
                                }
                            }
                        });

                        // The early return skips clearing the body and the listener call below, so
                        // the resend still carries the original body and the caller gets only one
                        // callback.
                        return;
                    }// end of if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode())
                } else if (toyRequest instanceof NXToyBoaraRequest) {
                    final String responseString = new String(response);
                    ToyLog.dd("### HTTPResponse : " + responseString);
                    // Boara needs its code and message fields renamed before they can be parsed
                    // into the result class.
                    toyResult = convertBoaraResponseToToyResult(responseString, toyRequest.getResultClass());
                } else {
                    final String responseString = new String(response);
                    ToyLog.dd("### HTTPResponse : " + responseString);
                    toyResult = convertSuccessResponseToToyResult(responseString, toyRequest.getResultClass());
                }

                // Clear memory
                clearMessageBody(toyRequest);

                // A null listener is allowed; the result is then dropped after the body is
                // cleared.
                if (requestListener != null) {
                    requestListener.onComplete(toyResult);
                }
            } // end of public void onResponse(byte[] response)
        };

        // Volley Request
        Request byteArrayRequest = new NXToyByteArrayRequest(
                toyRequest.getMethod().getValue()
                , toyRequest.getHttpURL()
                , requestListener2
                , requestErrorListener) {

            @Override
            public byte[] getBody() {
                return toyRequest.getMessageBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                return toyRequest.getMessageHeader();
            }
        };

        // The policy decides the timeout of each attempt, the number of retries and the backoff,
        // as in the synchronous path.
        byteArrayRequest.setRetryPolicy(retryPolicy);
        // The queue uses NoCache already; this also keeps the request itself from asking for a
        // cached response.
        byteArrayRequest.setShouldCache(false); // disable cache
        this.requestQueue.add(byteArrayRequest);
    }

    /**
     * Lazy holder of the shared instance.
     */
    private static class Singleton {
        /**
         * Built by the private constructor path when Singleton is first loaded, which starts the
         * queue at that moment.
         */
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }
}
