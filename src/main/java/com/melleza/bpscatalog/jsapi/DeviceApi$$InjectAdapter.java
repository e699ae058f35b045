/*
 * Supplies DeviceApi to Dagger: attach resolves DeviceUtils, NetworkUtils,
 * PurchasingServiceFactory and the JsApiService members binding, and getDependencies reports them
 * split into constructor and member dependencies. get builds the object and then injects
 * superclass members. attach must run first, since get and injectMembers read the bindings it
 * stores.
 */
package com.melleza.bpscatalog.jsapi;

import com.melleza.bpscatalog.purchasing.PurchasingServiceFactory;
import com.melleza.bpscatalog.utils.DeviceUtils;
import com.melleza.bpscatalog.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.melleza.bpscatalog.jsapi.DeviceApi}
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements Provider<DeviceApi>, MembersInjector<DeviceApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<NetworkUtils> networkUtils;
    private Binding<PurchasingServiceFactory> purchasingServiceFactory;
    private Binding<JsApiService> supertype;

    public DeviceApi$$InjectAdapter() {
        // The true flag makes this a singleton binding, matching @Singleton on DeviceApi, so the
        // network handler state lives in one shared instance.
        super("com.melleza.bpscatalog.jsapi.DeviceApi", "members/com.melleza.bpscatalog.jsapi.DeviceApi", true, DeviceApi.class);
    }

    @Override
    public void attach(Linker linker) {
        this.deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.melleza.bpscatalog.utils.DeviceUtils", DeviceApi.class);
        this.networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.melleza.bpscatalog.utils.NetworkUtils", DeviceApi.class);
        this.purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.melleza.bpscatalog.purchasing.PurchasingServiceFactory", DeviceApi.class);
        this.supertype = (Binding<JsApiService>) linker.requestBinding("members/com.melleza.bpscatalog.jsapi.JsApiService", DeviceApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.deviceUtils);
        getBindings.add(this.networkUtils);
        getBindings.add(this.purchasingServiceFactory);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public DeviceApi get() {
        // Dependencies are passed in the constructor's order: device utilities, network utilities,
        // then the purchasing factory.
        DeviceApi result = new DeviceApi(this.deviceUtils.get(), this.networkUtils.get(), this.purchasingServiceFactory.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DeviceApi object) {
        // Only the superclass's members are injected; DeviceApi's own fields are filled by its
        // constructor.
        this.supertype.injectMembers(object);
    }
}
