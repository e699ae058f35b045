/*
 * Gives JavaScript configuration data and URL checks: getInitJson sends the application id, its
 * version and the viewer version, and call answers canOpenURL by asking ExternalIntentHandler
 * whether a URI can be handled, replying with the caller's callback id.
 */
package com.melleza.bpscatalog.jsapi;

import android.net.Uri;

import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;
import com.melleza.bpscatalog.utils.DeviceUtils;
import com.melleza.bpscatalog.utils.ExternalIntentHandler;
import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {

    private DeviceUtils _deviceUtils;

    private ExternalIntentHandler _externalIntentHandler;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "configurationService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();

            json.put("path", getName());

            // The app's marketing version and the viewer's own version are sent as separate
            // fields.
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());

            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());

            json.put("update", update);
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            if (method.equals("canOpenURL")) {
                // getString throws when url or callbackId is missing, so the catch logs a warning
                // and JavaScript gets no reply.
                String url = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");

                // An empty url or callbackId also produces no reply, so a waiting callback is
                // never answered.
                if (!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {
                    JSONObject json = new JSONObject();
                    JSONObject update = new JSONObject();

                    // The callbackId is echoed back so the JavaScript side can match this answer
                    // to its request; the update has no path field.
                    update.put("callbackId", callbackId);
                    update.put("urlCanBeOpened", canUrlBeOpened(url));
                    json.put("update", update);
                    sendUpdate(json);
                }
            }
            else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript " +
                        "is not supported by native viewer" );
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Any exception from parsing or from the handler counts as not openable and returns false.
     */
    private boolean canUrlBeOpened(String url)
    {
        boolean canOpen = false;

        try {
            Uri uri = Uri.parse(url);
            canOpen = _externalIntentHandler.canHandleUri(uri);
        }
        catch (Exception e) {
        }
        return canOpen;
    }
}
