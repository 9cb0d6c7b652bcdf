/*
 * Provides the empty base object for request bodies and the one encoder that turns their JSON into
 * the value sent.
 */
package com.raldazo.app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The base of every request body. Screens turn an instance into a JSON object with Gson (it has no
 * fields, so it gives {}), add the call's keys and send the JSON through encode() as the single
 * form parameter.
 */
public class ApiRequest {

    public ApiRequest() {
    }

    /** The request encoding the server reverses: Base64 (no line breaks) of the UTF-8 JSON. */
    public static String encode(String json) {
        // NO_WRAP keeps the value on one line; for example "{}" becomes "e30=".
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
