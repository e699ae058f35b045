/*
 * Dagger binding that builds the LibraryModel singleton. attach asks the linker for nine bindings:
 * two feed the constructor and seven fill fields. getDependencies reports them split into
 * construction and member sets. get calls the constructor and then injectMembers. attach must run
 * before get or injectMembers, because every binding field stays null until then.
 */
package com.melleza.bpscatalog.library.model;

import com.melleza.bpscatalog.auth.AuthenticationProvider;
import com.melleza.bpscatalog.configuration.SettingsService;
import com.melleza.bpscatalog.library.operation.OperationFactory;
import com.melleza.bpscatalog.model.FolioFactory;
import com.melleza.bpscatalog.persistence.PersistenceManager;
import com.melleza.bpscatalog.signal.SignalFactory;
import com.melleza.bpscatalog.utils.AssetUtils;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code LibraryModel}
 */
public final class LibraryModel$$InjectAdapter
    extends Binding<LibraryModel>
    implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  /**
   * The SignalFactory field has its own binding, separate from the constructor one at 117,
   * although both are requested under the same key; each is read by its own get call.
   */
  private Binding<SignalFactory> fieldSignalFactoryBinding;
  private Binding<AuthenticationProvider> constructorAuthenticationProviderBinding;
  private Binding<SignalFactory> constructorSignalFactoryBinding;

  public LibraryModel$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton on LibraryModel.
    super("com.melleza.bpscatalog.library.model.LibraryModel", "members/com.melleza.bpscatalog.library.model.LibraryModel", true, LibraryModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The two constructor bindings are requested first; the seven after them only feed
    // injectMembers.
    constructorSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.melleza.bpscatalog.signal.SignalFactory", LibraryModel.class);
    constructorAuthenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.melleza.bpscatalog.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("com.melleza.bpscatalog.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.melleza.bpscatalog.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    fieldSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.melleza.bpscatalog.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("com.melleza.bpscatalog.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("com.melleza.bpscatalog.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.melleza.bpscatalog.configuration.SettingsService", LibraryModel.class);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the two constructor bindings go into getBindings, since get needs them before the
    // object exists; the field bindings are needed only by injectMembers.
    getBindings.add(constructorSignalFactoryBinding);
    getBindings.add(constructorAuthenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(fieldSignalFactoryBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  /**
   * Returns the binding's instance for the injector.
   */
  @Override
  public LibraryModel get() {
    // The argument order matches LibraryModel(SignalFactory, AuthenticationProvider). The
    // constructor runs before any field is injected, so it can rely only on these two arguments.
    LibraryModel result = new LibraryModel(constructorSignalFactoryBinding.get(), constructorAuthenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member/fields in {@code object}. This includes fields declared
   * in super classes.
   */
  @Override
  public void injectMembers(LibraryModel object) {
    // These are package-private fields, which this adapter can write because it sits in the same
    // package. _authenticationProvider is final and is set only through the constructor, so it has
    // no entry here.
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = fieldSignalFactoryBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._assetUtils = assetUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}
