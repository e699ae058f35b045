/*
 * Supplies ConfigurationApi to Dagger: attach resolves DeviceUtils, ExternalIntentHandler and the
 * JsApiService members binding, getDependencies reports them, and get passes the first two to the
 * public constructor before injecting superclass members. attach must run before get or
 * injectMembers, as both use the bindings it stores.
 */
package com.melleza.bpscatalog.jsapi;

import com.melleza.bpscatalog.utils.DeviceUtils;
import com.melleza.bpscatalog.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.melleza.bpscatalog.jsapi.ConfigurationApi}
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements Provider<ConfigurationApi>, MembersInjector<ConfigurationApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<ExternalIntentHandler> externalIntentHandler;
    private Binding<JsApiService> supertype;

    public ConfigurationApi$$InjectAdapter() {
        // The false flag makes this an unscoped binding, so every get builds a fresh
        // ConfigurationApi; the class carries no @Singleton, unlike the other services here.
        super("com.melleza.bpscatalog.jsapi.ConfigurationApi", "members/com.melleza.bpscatalog.jsapi.ConfigurationApi", false, ConfigurationApi.class);
    }

    @Override
    public void attach(Linker linker) {
        this.deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.melleza.bpscatalog.utils.DeviceUtils", ConfigurationApi.class);
        this.externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.melleza.bpscatalog.utils.ExternalIntentHandler", ConfigurationApi.class);
        this.supertype = (Binding<JsApiService>) linker.requestBinding("members/com.melleza.bpscatalog.jsapi.JsApiService", ConfigurationApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.deviceUtils);
        getBindings.add(this.externalIntentHandler);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public ConfigurationApi get() {
        // Arguments go in the constructor's order: DeviceUtils first, then ExternalIntentHandler.
        ConfigurationApi result = new ConfigurationApi(this.deviceUtils.get(), this.externalIntentHandler.get());
        // Members are injected after construction, so the JsApiService fields are set on each new
        // instance.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConfigurationApi object) {
        this.supertype.injectMembers(object);
    }
}
