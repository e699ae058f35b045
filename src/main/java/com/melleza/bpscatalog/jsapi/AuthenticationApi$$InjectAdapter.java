/*
 * Supplies AuthenticationApi to Dagger: attach resolves the AuthenticationProvider binding and the
 * JsApiService members binding, and get constructs the object with the provider and then injects
 * the superclass members. attach must run before get or injectMembers, which read the bindings it
 * stores.
 */
package com.melleza.bpscatalog.jsapi;

import com.melleza.bpscatalog.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.melleza.bpscatalog.jsapi.AuthenticationApi}
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements Provider<AuthenticationApi>, MembersInjector<AuthenticationApi> {
    private Binding<AuthenticationProvider> authenticationProvider;
    private Binding<JsApiService> supertype;

    public AuthenticationApi$$InjectAdapter() {
        // The true flag makes this a singleton binding, in line with @Singleton on
        // AuthenticationApi.
        super("com.melleza.bpscatalog.jsapi.AuthenticationApi", "members/com.melleza.bpscatalog.jsapi.AuthenticationApi", true, AuthenticationApi.class);
    }

    @Override
    public void attach(Linker linker) {
        this.authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.melleza.bpscatalog.auth.AuthenticationProvider", AuthenticationApi.class);
        this.supertype = (Binding<JsApiService>) linker.requestBinding("members/com.melleza.bpscatalog.jsapi.JsApiService", AuthenticationApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The provider is a constructor dependency, while the supertype binding is needed only for
        // member injection, so each goes in its own set.
        getBindings.add(this.authenticationProvider);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public AuthenticationApi get() {
        AuthenticationApi result = new AuthenticationApi(this.authenticationProvider.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AuthenticationApi object) {
        this.supertype.injectMembers(object);
    }
}
