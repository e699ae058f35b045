/*
 * Bridges analytics calls from JavaScript to TrackerService: call reads the method name and the
 * event's variables from the action data and turns them into a purchase-start, purchase-complete
 * or custom-event tracking call. getInitJson gives the bridge only the service path, and
 * getCustomEventType maps the ten custom event names onto tracker event types. Every key read with
 * getString or getJSONObject must be present, or the whole call is dropped with a warning. Every
 * variable is read with optString, so absent ones arrive as empty strings.
 */
package com.melleza.bpscatalog.jsapi;

import com.melleza.bpscatalog.analytics.PurchaseType;
import com.melleza.bpscatalog.analytics.TrackEventType;
import com.melleza.bpscatalog.analytics.TrackerService;
import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes JavaScript API calls for analytics service.
 */
@Singleton
public class AnalyticsApi extends JsApiService {

    /**
     * Set once by the constructor and used for every tracked event.
     */
    TrackerService _trackerService;

    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService =  trackerService;
    }

    @Override
    public String getName() {
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Yields {"path":"analyticsService"}, or null if building it throws.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // getString and getJSONObject throw JSONException when the key is missing, so an
            // action without method, event or event.variables ends in the catch below and tracks
            // nothing, even for a known method.
            String method = action.data.getString("method");

            // The event and its variables are read before the method is checked, so even an
            // unsupported method needs them; without them the catch logs "Method not found"
            // instead of the unsupported-method warning.
            JSONObject event = action.data.getJSONObject("event");
            JSONObject variables = event.getJSONObject("variables");

            if (method.equals("trackPurchaseStart")) {
                // Differs from the purchase-complete call only in the event type and in passing an
                // empty string where that call passes purchasePrice; in both, the fourth argument
                // is always empty and the seventh and eighth are always null.
                _trackerService.trackFolioPurchaseExtra(
                    TrackEventType.FOLIO_PURCHASE_START,
                    PurchaseType.fromString(variables.optString("entitlementCategory")),
                    variables.optString("productId"),
                    "",
                    variables.optString("folioManifestId"),
                    "",
                    null,
                    null,
                    variables.optString("screenId"),
                    variables.optString("stackId"),
                    variables.optString("stackTitle"),
                    variables.optString("customVariable1"),
                    variables.optString("customVariable2"),
                    variables.optString("customVariable3"),
                    variables.optString("customVariable4"),
                    variables.optString("customVariable5"),
                    variables.optString("customVariable6"),
                    variables.optString("customVariable7"),
                    variables.optString("customVariable8"),
                    variables.optString("customVariable9"),
                    variables.optString("customVariable10"));
            } else if(method.equals("trackPurchaseComplete")) {
                // A missing purchasePrice variable reaches the tracker as an empty string, since
                // optString returns "" for absent keys.
                _trackerService.trackFolioPurchaseExtra(
                        TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(variables.optString("entitlementCategory")),
                        variables.optString("productId"),
                        "",
                        variables.optString("folioManifestId"),
                        variables.optString("purchasePrice"),
                        null,
                        null,
                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10"));
            } else if (method.equals("trackCustomEvent")) {


                // analyticsEvent is read from the event itself, not from its variables; optString
                // yields "" when it is missing, which maps to no event type.
                TrackEventType eventType = getCustomEventType(
                        event.optString("analyticsEvent"));
                // Unrecognised custom event names are dropped silently, with nothing logged,
                // unlike an unknown method.
                if(eventType != null) {
                    _trackerService.trackCustom(eventType,
                            variables.optString("productId"),
                            variables.optString("folioManifestId"),
                            variables.optString("purchasePrice"),
                            variables.optString("screenId"),
                            variables.optString("stackId"),
                            variables.optString("stackTitle"),
                            variables.optString("customVariable1"),
                            variables.optString("customVariable2"),
                            variables.optString("customVariable3"),
                            variables.optString("customVariable4"),
                            variables.optString("customVariable5"),
                            variables.optString("customVariable6"),
                            variables.optString("customVariable7"),
                            variables.optString("customVariable8"),
                            variables.optString("customVariable9"),
                            variables.optString("customVariable10"));

                }


            } else {
                // Reached for any method name other than the three handled, compared
                // case-sensitively.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript " +
                        "is not supported by native viewer" );
            }

        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Matches the exact, case-sensitive names customEvent1 to customEvent10; for example
     * "customEvent3" gives CUSTOM_EVENT3, while "CustomEvent3", "customEvent11" or "" give null.
     */
    private TrackEventType getCustomEventType(String strEvent) {

        TrackEventType eventType = null;
        if(strEvent != null) {
            if(strEvent.equals("customEvent1")) {
                eventType = TrackEventType.CUSTOM_EVENT1;
            } else if(strEvent.equals("customEvent2")) {
                eventType = TrackEventType.CUSTOM_EVENT2;
            } else if(strEvent.equals("customEvent3")) {
                eventType = TrackEventType.CUSTOM_EVENT3;
            } else if(strEvent.equals("customEvent4")) {
                eventType = TrackEventType.CUSTOM_EVENT4;
            } else if(strEvent.equals("customEvent5")) {
                eventType = TrackEventType.CUSTOM_EVENT5;
            } else if(strEvent.equals("customEvent6")) {
                eventType = TrackEventType.CUSTOM_EVENT6;
            } else if(strEvent.equals("customEvent7")) {
                eventType = TrackEventType.CUSTOM_EVENT7;
            } else if(strEvent.equals("customEvent8")) {
                eventType = TrackEventType.CUSTOM_EVENT8;
            } else if(strEvent.equals("customEvent9")) {
                eventType = TrackEventType.CUSTOM_EVENT9;
            } else if(strEvent.equals("customEvent10")) {
                eventType = TrackEventType.CUSTOM_EVENT10;
            }
        }
        // Null means the name was not one of the ten, and the caller then skips tracking.
        return eventType;

    }

}
