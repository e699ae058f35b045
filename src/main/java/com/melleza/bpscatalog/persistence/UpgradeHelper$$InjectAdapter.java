/*
 * Dagger binding that builds and fills UpgradeHelper. The linker calls attach to resolve the four
 * field dependencies by key, and getDependencies reports them for graph validation. get builds a
 * helper with its no-argument constructor and passes it to injectMembers, which copies each
 * dependency's instance into the helper's package-private fields. attach must run before get or
 * injectMembers, because both read the binding fields it sets.
 */
package com.melleza.bpscatalog.persistence;

import com.melleza.bpscatalog.entitlement.EntitlementService;
import com.melleza.bpscatalog.utils.FileUtils;
import com.melleza.bpscatalog.utils.SharedPreferencesFactory;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type injection consolidator for {@link UpgradeHelper}.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public UpgradeHelper$$InjectAdapter() {
    // Registers UpgradeHelper under both its provide key and its members key, and the true flag
    // marks the binding as singleton, matching the class's @Singleton annotation.
    super("com.melleza.bpscatalog.persistence.UpgradeHelper", "members/com.melleza.bpscatalog.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified type names with no qualifier, and UpgradeHelper is recorded as the
    // class that requires them.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.melleza.bpscatalog.utils.SharedPreferencesFactory", UpgradeHelper.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.melleza.bpscatalog.entitlement.EntitlementService", UpgradeHelper.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.melleza.bpscatalog.utils.FileUtils", UpgradeHelper.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor", UpgradeHelper.class);
  }

  /**
   * Used internally to obtain dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are field injections, so they go in the members set and nothing is added to
    // getBindings.
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public UpgradeHelper get() {
    UpgradeHelper result = new UpgradeHelper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UpgradeHelper object) {
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
    object._fileUtils = _fileUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
