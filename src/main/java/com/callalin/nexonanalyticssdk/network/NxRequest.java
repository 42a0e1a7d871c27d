/*
 * Wraps one HTTP call as a Callable that returns an NxResponse holding the status code and a body
 * string. A nested Builder gathers the URL, method, timeouts, key headers and an optional extra
 * header, and the private constructor copies them so the request is fixed once built. call() opens
 * and configures an HttpURLConnection in initConnection, connects, hands it to requestPost or
 * requestGet by method, then disconnects; I/O or protocol errors yield a null response. GET bodies
 * are read from the success or the error stream, while POST bodies are read only when the status
 * is not 200.
 */
package com.callalin.nexonanalyticssdk.network;

import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class NxRequest implements Callable<NxResponse> {
    private final static String SDK_KEY_1 = "sdkkey1";
    private final static String SDK_KEY_1_VALUE = "YOUR_SDK_KEY_1";
    private final static String SDK_KEY_2 = "sdkkey2";
    private final static String SDK_KEY_2_VALUE = "YOUR_SDK_KEY_2";
    private URL url;
    private String postData;
    private String method;
    private int readTimeout;
    private int connectionTimeout;
    private String extraKey;
    private String extraValue;
    private Map<String, String> apiKey;

    public static class Builder {
        private URL url;
        private String postData;
        private String method = "GET";
        private int readTimeout = NxNetwork.TIME_OUT;
        private int connectionTimeout = NxNetwork.TIME_OUT;
        private String extraKey;
        private String extraValue;
        /**
         * Default key headers sent with every request unless apiKey() receives a non-null map,
         * which replaces this map entirely rather than adding to it.
         */
        private Map<String, String> apiKey = new HashMap<String, String>(){{put(SDK_KEY_1, SDK_KEY_1_VALUE);put(SDK_KEY_2, SDK_KEY_2_VALUE);}};


        /**
         * Stores the Type.POST constant itself, which is what lets initConnection compare method
         * by identity.
         */
        public Builder post(String postData) {
            this.postData = postData;
            this.method = Type.POST;
            return this;
        }

        /**
         * Parses the URL immediately, so a bad string fails here with MalformedURLException rather
         * than at send time.
         */
        public Builder url(String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        public Builder apiKey(HashMap<String, String> apiKey) {
            if (apiKey != null) {
                this.apiKey = apiKey;
            }
            return this;
        }


        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder extraHeader(String extraKey, String extraValue) {
            this.extraKey = extraKey;
            this.extraValue = extraValue;
            return this;
        }

        public NxRequest build() {
            return new NxRequest(this);
        }
    }
    
    private NxRequest(Builder builder) {
        this.url = builder.url;
        this.postData = builder.postData;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectionTimeout = builder.connectionTimeout;
        this.apiKey = builder.apiKey;
        this.extraKey = builder.extraKey;
        this.extraValue = builder.extraValue;
    }

    public HttpURLConnection initConnection() {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) this.url.openConnection();
            connection.setRequestProperty("Content-type", "application/x-ndjson; charset=utf-8");
            connection.setRequestMethod(this.method);
            connection.setReadTimeout(this.readTimeout);
            connection.setConnectTimeout(this.connectionTimeout);
        } catch (IOException e) {
            NxLogcat.e("initConnection, IOException : " + e.getMessage());
        }

        
        // Only a POST needs an output stream; a chunk length of 0 tells HttpURLConnection to use
        // its default chunk size, so the body length need not be known in advance.
        if (this.method == NxRequest.Type.POST) {
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
        }

        // All headers must be set here, before connect() in call(), because HttpURLConnection
        // rejects new request properties once connected.
        for (Map.Entry e : this.apiKey.entrySet())
            connection.setRequestProperty((String) e.getKey(), (String) e.getValue());

        // A null extraKey, as when extraHeader receives nulls, adds no extra header.
        if (this.extraKey != null) {
            connection.setRequestProperty(this.extraKey, this.extraValue);
        }
        
        return connection;
    }

    @Override
    public NxResponse call() {
        NxResponse response = null;

        try {
            HttpURLConnection connection = this.initConnection();

            connection.connect();

            // Any method other than POST or GET leaves the response null.
            if (method.equals(Type.POST)) {
                response = requestPost(connection);
            } else if (method.equals(Type.GET)) {
                response = requestGet(connection);
            }

            connection.disconnect();
        } catch (ProtocolException pe) {
            NxLogcat.e("NxRequest.call(), Protocol error : " + pe.getMessage());
        } catch (IOException ioe) {
            NxLogcat.e("NxRequest.call(), IOException : " + ioe.getMessage());
        }

        return response;
    }

    /**
     * Reads only the first line of the body, from the input stream on 200 and from the error
     * stream otherwise; an empty body yields a null body string.
     */
    public NxResponse requestGet(HttpURLConnection conn) throws IOException {
        int statusCode = conn.getResponseCode();
        InputStream is;
        BufferedReader reader;

        if (statusCode == HttpURLConnection.HTTP_OK) {
            is = conn.getInputStream();
        } else {
            is = conn.getErrorStream();
        }

        reader = new BufferedReader(new InputStreamReader(is));
        String body = reader.readLine();

        NxUtils.close(is);
        NxUtils.close(reader);

        return new NxResponse(statusCode, body);
    }

    /**
     * Writes postData, and asking for the response code then sends the request and waits for the
     * reply. On 200 the body is not read and the response carries a null body; otherwise all
     * error-stream lines are joined without separators, and an empty result is also mapped to
     * null.
     */
    public NxResponse requestPost(HttpURLConnection conn) throws IOException {
        BufferedWriter writer = null;
        InputStream is = null;
        BufferedReader reader = null;

        StringBuilder sb = new StringBuilder();
        OutputStream os = conn.getOutputStream();
        writer = new BufferedWriter(new OutputStreamWriter(os));

        writer.write(postData);
        writer.flush();

        int statusCode = conn.getResponseCode();

        if (statusCode != HttpURLConnection.HTTP_OK) {
            is = conn.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }

        NxUtils.close(is);
        NxUtils.close(reader);
        NxUtils.close(writer);

        return new NxResponse(statusCode, (sb.toString().equals("")) ? null : sb.toString());
    }

    public interface Type {
        String POST = "POST";
        String GET = "GET";
    }

}
