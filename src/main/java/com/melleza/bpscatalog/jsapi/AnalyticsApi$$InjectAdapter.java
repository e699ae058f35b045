/*
 * Supplies AnalyticsApi instances to Dagger: attach resolves the TrackerService binding and the
 * members binding of JsApiService, getDependencies reports them, and get builds the object by
 * constructor and then member injection. attach must run before get or injectMembers, since both
 * read the bindings it stores.
 */
package com.melleza.bpscatalog.jsapi;

import com.melleza.bpscatalog.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.melleza.bpscatalog.jsapi.AnalyticsApi}
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements Provider<AnalyticsApi>, MembersInjector<AnalyticsApi> {
    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public AnalyticsApi$$InjectAdapter() {
        // The true flag registers this as a singleton binding, in line with @Singleton on
        // AnalyticsApi, so one instance is shared.
        super("com.melleza.bpscatalog.jsapi.AnalyticsApi", "members/com.melleza.bpscatalog.jsapi.AnalyticsApi", true, AnalyticsApi.class);
    }

    @Override
    public void attach(Linker linker) {
        this.trackerService = (Binding<TrackerService>) linker.requestBinding("com.melleza.bpscatalog.analytics.TrackerService", AnalyticsApi.class);
        this.supertype = (Binding<JsApiService>) linker.requestBinding("members/com.melleza.bpscatalog.jsapi.JsApiService", AnalyticsApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.trackerService);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public AnalyticsApi get() {
        AnalyticsApi result = new AnalyticsApi(this.trackerService.get());
        // Member injection runs after construction, so the superclass fields are set on the fully
        // built object.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AnalyticsApi object) {
        this.supertype.injectMembers(object);
    }
}
