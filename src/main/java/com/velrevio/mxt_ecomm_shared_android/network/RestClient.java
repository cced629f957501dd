/*
 * Sends one HTTP request per RestClient through HttpURLConnection. RequestBuilder collects the
 * URL, headers, method and body. open() configures the connection, writes any body as JSON right
 * away, and returns a RestClient that wraps the connection. The caller then reads the status with
 * getResponseCode and the payload with readAs or readAsType; both read methods disconnect
 * afterwards, so the status check should come first. JSON goes through the client's own
 * ObjectMapper if one was set, otherwise through a single shared mapper created on first use.
 */
package com.velrevio.mxt_ecomm_shared_android.network;

import android.os.Build;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple rest client to abstract rest requests
 */
public class RestClient {
    /**
     * Set only by open(); the read methods disconnect it when they finish.
     */
    private HttpURLConnection connection;

    private ObjectMapper mapper;

    /**
     * Created once under the class lock and shared by every client that has no mapper of its own.
     */
    private static ObjectMapper sharedMapper;

    public static class RequestBuilder {
        private String url;
        private boolean followRedirects = true;
        /**
         * Keys are unique, so a later setHeader with the same name replaces the earlier value.
         * This is how asJson or setContentType overrides the constructor's default.
         */
        private Map<String, String> headers = new HashMap<>();
        private RestMethod method;
        private ObjectMapper mapper;
        private Object body;

        /**
         * Every builder starts with a JSON Content-Type, even before asJson is called.
         */
        public RequestBuilder() {
            this.setContentType("application/json");
        }

        /**
         * Also sets POST; a setMethod call after this replaces it.
         */
        public RequestBuilder asJson() {
            return this
                    .setContentType("application/json")
                    .setAccept("application/json")
                    .setMethod(RestMethod.POST);
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setHeader(String key, String val) {
            this.headers.put(key, val);
            return this;
        }

        public RequestBuilder setMethod(RestMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setContentType(String contentType) {
            return setHeader("Content-Type", contentType);
        }

        public RequestBuilder setAccept(String accept) {
            return this.setHeader("Accept", accept);
        }

        public RequestBuilder setBody(Object rawBody) {
            this.body = rawBody;
            return this;
        }

        /**
         * Throws IOException on a bad URL or connection failure. When a body is present, that body
         * has already been sent by the time this returns.
         */
        public RestClient open() throws IOException {
            final RestClient restClient = new RestClient();
            if (mapper != null) {
                restClient.setMapper(mapper);
            }
            URL remoteURL = new URL(this.url);
            HttpURLConnection con = (HttpURLConnection) remoteURL.openConnection();
            con.setInstanceFollowRedirects(this.followRedirects);
            if (headers.size() > 0) {
                for (String key : headers.keySet()) {
                    con.setRequestProperty(key, headers.get(key));
                }
            }
            // With no method set, the connection keeps its default method.
            RestMethod effectiveMethod = this.method;
            if (effectiveMethod != null) {
                if (effectiveMethod == RestMethod.PATCH && Build.VERSION.SDK_INT <= 19) {
                    // On API 19 and lower, PATCH is sent as POST with a method override header
                    con.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                    effectiveMethod = RestMethod.POST;
                }
                // HttpURLConnection throws ProtocolException for method names it does not accept.
                con.setRequestMethod(effectiveMethod.getName());
            }
            if (body != null) {
                // The body's Content-Type comes from the header map, so it matches whatever the
                // builder last set.
                con.setRequestProperty("Content-Type", headers.get("Content-Type"));
                con.setDoOutput(true);
                // Uses the builder's mapper if one was given, else the shared one; for example, a
                // Map holding "a" to 1 is written as {"a":1}.
                String bodyStr = restClient.getMapper().writeValueAsString(body);
                BufferedOutputStream output = new BufferedOutputStream(con.getOutputStream());
                try {
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    output.write(bodyStr.getBytes());
                }
                finally {
                    // Flushing and closing in finally sends the buffered bytes and releases the
                    // stream even if the write throws.
                    output.flush();
                    output.close();
                }
            }
            restClient.setConnection(con);
            return restClient;
        }
    }

    private RestClient() {

    }

    private void setConnection(HttpURLConnection con) {
        this.connection = con;
    }

    private void setMapper(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Unknown or ignored JSON properties do not fail deserialization with the shared mapper. Every
     * caller that has no own mapper takes the class lock.
     */
    private ObjectMapper getMapper() {
        if (this.mapper != null) {
            return this.mapper;
        }
        synchronized (RestClient.class) {
            if (sharedMapper == null) {
                sharedMapper = new ObjectMapper();
                sharedMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                sharedMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
            }
            return sharedMapper;
        }
    }


    /**
     * getInputStream throws IOException for error statuses such as 404. A null class skips parsing
     * and returns null. Either way the connection is disconnected, so a client can be read only
     * once.
     */
    public <T> T readAs(Class<T> reference) throws IOException {
        T result = null;
        try {
            if (reference != null) {
                result = this.getMapper().readValue(connection.getInputStream(), reference);
            }
        } finally {
            connection.disconnect();
        }
        return result;
    }

    /**
     * Same flow as readAs, but a TypeReference keeps generic types such as a List of some model
     * type.
     */
    public <T> T readAsType(TypeReference<T> reference) throws IOException {
        T result = null;
        try {
            if (reference != null) {
                result = this.getMapper().readValue(connection.getInputStream(), reference);
            }
        } finally {
            connection.disconnect();
        }
        return result;
    }

    public int getResponseCode() throws IOException {
        
		// Opens the request if it has not been sent yet.
		return connection.getResponseCode();
    }
}
