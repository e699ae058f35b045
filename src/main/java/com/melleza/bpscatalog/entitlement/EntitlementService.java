/*
 * Holds the user's entitlement. signIn asks EntitlementServer for a ticket, trades it for a token,
 * stores the ticket, user name and token in preferences, and then dispatches the authentication
 * and token signals. signOut removes those three entries and dispatches false and null. The queue
 * methods run on BackgroundExecutor and reuse the stored ticket: one registers the device again
 * and one renews the token. Each read goes to the preferences, so the service holds no copy of the
 * state.
 */
package com.melleza.bpscatalog.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleza.bpscatalog.auth.AuthenticationProvider;
import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;
import com.melleza.bpscatalog.signal.Signal;
import com.melleza.bpscatalog.signal.SignalFactory;
import com.melleza.bpscatalog.utils.DeviceUtils;
import com.melleza.bpscatalog.utils.SharedPreferencesFactory;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;
import javax.inject.Singleton;

import standin.EntitlementServer;

/**
 * Signs the user in and out through the entitlement server. The ticket, the user name and the
 * token are kept in the "EntitlementPrefs" preferences; a stored ticket means signed in.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {
    private static final String PREFERENCES = "EntitlementPrefs";
    private static final String TICKET = "entitlementTicket";
    private static final String USER_NAME = "userName";
    private static final String TOKEN = "token";

    @Inject EntitlementServer _entitlementServer;
    @Inject BackgroundExecutor _executor;
    @Inject DeviceUtils _deviceUtils;
    @Inject SharedPreferencesFactory _sharedPreferencesFactory;

    /**
     * Dispatched true by signIn and false by signOut.
     */
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
    /**
     * Carries the current token: the new one after signIn or a renewal, and null after signOut.
     */
    private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

    @Inject
    public EntitlementService(SignalFactory signalFactory) {
        _authenticationChangedSignal = signalFactory.createSignal();
        _tokenChangedSignal = signalFactory.createSignal();
    }

    /**
     * Fetched through the factory on each call rather than kept in a field. MODE_PRIVATE keeps the
     * file to this app.
     */
    private SharedPreferences getPreferences() {
        return _sharedPreferencesFactory.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isAuthenticated() {
        // Only the ticket decides the state; a stored token or user name without a ticket does not
        // count.
        return getPreferences().getString(TICKET, null) != null;
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal() {
        return _authenticationChangedSignal;
    }

    public Signal<String> getTokenChangedSignal() {
        return _tokenChangedSignal;
    }

    public String getToken() {
        return getPreferences().getString(TOKEN, null);
    }

    public String getUserName() {
        return getPreferences().getString(USER_NAME, null);
    }

    /**
     * @throws SecurityException when the server refuses the sign-in
     */
    public void signIn(String user, String password) {
        // A refusal throws here, before anything is stored or dispatched, so a failed sign-in
        // leaves the stored state as it was.
        String ticket = _entitlementServer.signIn(user, password);
        String token = _entitlementServer.renewToken(ticket);
        // The three values go into one edit, which is applied before any signal fires.
        getPreferences().edit().putString(TICKET, ticket).putString(USER_NAME, user).putString(TOKEN, token).apply();

        // Authentication is announced before the token, so token listeners hear of a sign-in that
        // has already been dispatched.
        _authenticationChangedSignal.dispatch(true);
        _tokenChangedSignal.dispatch(token);
    }

    public void signOut() {
        // Makes no server call and dispatches both signals even when nobody was signed in.
        getPreferences().edit().remove(TICKET).remove(USER_NAME).remove(TOKEN).apply();

        _authenticationChangedSignal.dispatch(false);
        _tokenChangedSignal.dispatch(null);
    }

    /**
     * Registers this device again with the stored ticket, on a background thread.
     */
    public void queueReregisterDevice() {
        // Runs off the calling thread, so the server call does not block the caller. A refusal is
        // only logged; the caller gets no result.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    _entitlementServer.registerDevice(getPreferences().getString(TICKET, null), _deviceUtils.getDeviceId());
                } catch (SecurityException e) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Device registration refused");
                }
            }
        });
    }

    /**
     * Renews the token from the stored ticket, on a background thread.
     */
    public void queueAuthenticate() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A refusal throws before the write, so the stored token stays as it was and
                    // nothing is dispatched.
                    String token = _entitlementServer.renewToken(getPreferences().getString(TICKET, null));
                    getPreferences().edit().putString(TOKEN, token).apply();
                    _tokenChangedSignal.dispatch(token);
                } catch (SecurityException e) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Token renewal refused");
                }
            }
        });
    }
}
