/*
 * Runs a sign-out as an operation whose work is a single call to the EntitlementService, with no
 * state of its own beyond the injected services.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.entitlement.EntitlementService;
import com.melleza.bpscatalog.library.model.LibraryModel;

import javax.inject.Inject;

public class SignOut extends Operation<Void> {
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;

    public SignOut() {
        super(true);
        setOwner(_libraryModel);
    }

    @Override
    public void doWork() {
        _entitlementService.signOut();
    }
}
