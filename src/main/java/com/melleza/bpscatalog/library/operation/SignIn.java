/*
 * Runs a sign-in as an operation: the constructor keeps the user name and password, and doWork
 * later passes both to the EntitlementService in a single call.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.entitlement.EntitlementService;
import com.melleza.bpscatalog.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * Signs the user in. A refused sign-in ends as this operation's throwable.
 */
public class SignIn extends Operation<Void> {
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;

    /**
     * Kept only until doWork hands them to the entitlement service.
     */
    private final String _user;
    private final String _password;

    public SignIn(String user, String password) {
        super(true);
        _user = user;
        _password = password;
        setOwner(_libraryModel);
    }

    @Override
    public void doWork() {
        _entitlementService.signIn(_user, _password);
    }
}
