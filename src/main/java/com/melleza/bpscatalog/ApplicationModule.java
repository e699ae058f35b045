/*
 * Supplies the Dagger graph that MainApplication builds at start. Most types in the graph come
 * from their own injectable constructors. This module adds only two bindings: the Context, which
 * is the application itself, and AuthenticationProvider, which is answered with the
 * EntitlementService singleton, so both names share one object and one signed-in state.
 */
package com.melleza.bpscatalog;

import android.content.Context;

import com.melleza.bpscatalog.auth.AuthenticationProvider;
import com.melleza.bpscatalog.entitlement.EntitlementService;
import com.melleza.bpscatalog.jsapi.JsApiBridge;
import com.melleza.bpscatalog.library.model.LibraryModel;
import com.melleza.bpscatalog.library.model.LibraryViewModel;
import com.melleza.bpscatalog.library.operation.ArticleParse;
import com.melleza.bpscatalog.library.operation.LibraryUpdate;
import com.melleza.bpscatalog.library.operation.OperationManager;
import com.melleza.bpscatalog.library.operation.SignIn;
import com.melleza.bpscatalog.library.operation.SignOut;
import com.melleza.bpscatalog.library.operation.Subscribe;
import com.melleza.bpscatalog.persistence.PersistenceManager;
import com.melleza.bpscatalog.persistence.UpgradeHelper;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import dagger.Module;
import dagger.Provides;

import standin.EntitlementServer;
import standin.StoreBilling;

/**
 * The app's one module. Lists every class that the graph's inject() or get() is asked for.
 */
@Module(injects = {
        LibraryActivity.class, UpgradeHelper.class, PersistenceManager.class, LibraryModel.class,
        LibraryViewModel.class, JsApiBridge.class, EntitlementService.class, OperationManager.class,
        BackgroundExecutor.class, LibraryUpdate.class, SignIn.class, SignOut.class, Subscribe.class,
        ArticleParse.class, EntitlementServer.class, StoreBilling.class
})
public class ApplicationModule {
    // The application passed in by MainApplication.onCreate and held for the graph's lifetime, so
    // the provided Context lasts as long as the app.
    private final MainApplication _application;

    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    @Provides
    Context provideContext() {
        return _application;
    }

    // Anyone injected with an AuthenticationProvider gets the @Singleton EntitlementService, so
    // they see the same stored ticket and the same authentication signal as its direct users.
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
