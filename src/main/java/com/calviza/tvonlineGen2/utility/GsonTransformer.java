package com.calviza.tvonlineGen2.utility;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;

import java.nio.charset.StandardCharsets;

/**
 * Lets AQuery hand its answers to Gson, for result types it does not parse itself.
 */
public class GsonTransformer implements Transformer {

    public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
        return ServerServices.gson.fromJson(new String(data, StandardCharsets.UTF_8), type);
    }
}
