package com.melleza.bpscatalog.auth;

import com.melleza.bpscatalog.signal.Signal;

public interface AuthenticationProvider {
    boolean isAuthenticated();

    /**
     * Dispatched with the new signed-in state whenever it changes.
     */
    Signal<Boolean> getAuthenticationChangedSignal();
}
