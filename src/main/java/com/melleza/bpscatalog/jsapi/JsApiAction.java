package com.melleza.bpscatalog.jsapi;

import org.json.JSONObject;

/**
 * A call from the page to a service.
 */
public class JsApiAction {
    /**
     * The call's arguments as the page sent them.
     */
    public JSONObject data;

    public JsApiAction(JSONObject data) {
        this.data = data;
    }
}
