package com.melleza.bpscatalog.jsapi;

import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;

import org.json.JSONObject;

/**
 * A service of the JavaScript API, reached by its name through the JsApiBridge.
 */
public abstract class JsApiService {
    JsApiBridge _bridge;

    public abstract String getName();

    protected abstract JSONObject getInitJson();

    /**
     * A service without methods of its own supports no call.
     */
    protected void call(JsApiAction action) {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: %s has no method to call", getName());
    }

    /**
     * Called when the page activates the service.
     *
     * @return the service's initial state for the page
     */
    public JSONObject onActivate() {
        return getInitJson();
    }

    /**
     * Delivers an update to the page.
     */
    protected void sendUpdate(JSONObject json) {
        if (_bridge != null)
            _bridge.sendUpdate(getName(), json);
    }
}
