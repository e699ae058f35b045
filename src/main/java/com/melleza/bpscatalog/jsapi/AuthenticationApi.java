/*
 * Bridges authentication state between AuthenticationProvider and JavaScript. getInitJson and the
 * authentication-changed handler both build an update with isUserAuthenticated, userName and
 * token, while the token-changed handler, added only when the provider is an EntitlementService,
 * sends the token alone. call handles displaySignIn by opening the sign-in screen of the current
 * LibraryActivity when the user is not yet authenticated.
 */
package com.melleza.bpscatalog.jsapi;

import android.app.Activity;

import com.melleza.bpscatalog.LibraryActivity;
import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.auth.AuthenticationProvider;
import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;
import com.melleza.bpscatalog.entitlement.EntitlementService;
import com.melleza.bpscatalog.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes JavaScript API calls for authentication service.
 */
@Singleton
public class AuthenticationApi extends JsApiService {

    private AuthenticationProvider _authenticationProvider;
    /**
     * Both handlers are kept so the next onActivate can remove them from the signals before adding
     * new ones, leaving one handler per signal.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }

    @Override
    public String getName() {
        return "authenticationService";
    }

    /**
     * Builds new handlers and adds them to the provider's signals in place of an earlier
     * activation's, then defers to the base activation.
     */
    @Override
    public JSONObject onActivate() {
        if (_authenticationChangedHandler != null)
            _authenticationProvider.getAuthenticationChangedSignal().remove(_authenticationChangedHandler);
        // The cast holds because _tokenChangedHandler is only ever assigned when the provider is
        // an EntitlementService.
        if (_tokenChangedHandler != null)
            ((EntitlementService)_authenticationProvider).getTokenChangedSignal().remove(_tokenChangedHandler);

        // Register listeners
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    // Passing a null path leaves "path" out of the update, since org.json removes
                    // a key when put is given null.
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        if (_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String s) {
                    try {
                        // A null isAuthenticated makes getUpdateJson leave out isUserAuthenticated
                        // and userName, so this update carries only the token.
                        sendUpdate(getTokenUpdateJson(null));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };

            ((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);

        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            // The initial update uses the service name as path and asks the provider for the
            // current state.
            json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            // Any other method is ignored without a log entry.
            if (method.equals("displaySignIn")) {
                if (!_authenticationProvider.isAuthenticated()) {
                    // Nothing happens when the user is already signed in or the current activity
                    // is not a LibraryActivity; runOnUiThread puts showAuthentication on the UI
                    // thread whatever thread delivers the call.
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity instanceof LibraryActivity) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LibraryActivity) currentActivity).showAuthentication();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path, null);
    }


    /**
     * Token and userName come only from an EntitlementService and otherwise stay null, which is
     * sent as an empty string. For example, path authenticationService, isAuthenticated true,
     * token abc and no user name give
     * {"path":"authenticationService","update":{"isUserAuthenticated":true,"userName":"","token":"abc"}}.
     */
    private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
        String token = null;
        String userName = null;

        JSONObject json = new JSONObject();
        JSONObject update = new JSONObject();

        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService entitlementService = (EntitlementService)_authenticationProvider;
            token = entitlementService.getToken();
            userName = entitlementService.getUserName();
        }

        json.put("path", path);
        if (isAuthenticated != null) {
            update.put("isUserAuthenticated", isAuthenticated);
            update.put("userName", userName == null ? "" : userName);
        }
        update.put("token",  token == null ? "" : token);
        json.put("update", update);
        return json;
    }
}
