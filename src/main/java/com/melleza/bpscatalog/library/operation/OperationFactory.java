/*
 * Builds the library operations (updates, sign-in, sign-out and subscription purchases) as new
 * objects on each call, so no two callers share an operation.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.library.model.LibraryModel;
import com.melleza.bpscatalog.purchasing.PurchasingService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationFactory {

    @Inject
    public OperationFactory() {}

    public LibraryUpdate createUpdate(LibraryModel libraryModel) {
        return new LibraryUpdate(libraryModel);
    }

    /**
     * @param authToken no sign-in takes one yet; every caller passes null
     */
    public SignIn createSignIn(String user, String password, String authToken) {
        return new SignIn(user, password);
    }

    public SignOut createSignOut() {
        return new SignOut();
    }

    /**
     * The success callback may be null; Subscribe calls it only when it is set, and only after a
     * paid purchase has been added to the model.
     */
    public Subscribe createSubscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse successCallback) {
        return new Subscribe(libraryModel, productId, successCallback);
    }
}
