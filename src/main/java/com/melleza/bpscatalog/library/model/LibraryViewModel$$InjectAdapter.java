/*
 * Dagger binding that builds LibraryViewModel and fills its injected fields. attach must run
 * first: it looks up one binding per dependency key, two for the constructor arguments and five
 * for fields. getDependencies reports the constructor bindings as needs of get and the field
 * bindings as needs of members injection, so the graph can link and check them. get then calls the
 * constructor with the resolved arguments and passes the new object to injectMembers, which
 * assigns each field from its binding.
 */
package com.melleza.bpscatalog.library.model;

import com.melleza.bpscatalog.configuration.SettingsService;
import com.melleza.bpscatalog.library.operation.OperationManager;
import com.melleza.bpscatalog.signal.SignalFactory;
import com.melleza.bpscatalog.utils.RenditionUtils;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link com.melleza.bpscatalog.library.model.LibraryViewModel}.
 */
public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel>
    implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel> {

  /**
   * Bindings for the two constructor arguments, resolved again on each call to get.
   */
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<LibraryModel> parameter_libraryModel;

  private Binding<LibraryModel> field__libraryModel;
  private Binding<BackgroundExecutor> field__executor;
  private Binding<RenditionUtils> field__renditionUtils;
  private Binding<SettingsService> field__settingsService;
  private Binding<OperationManager> field__operationManager;

  public LibraryViewModel$$InjectAdapter() {
    // Registers both the provide key (the class name) and the members key prefixed with members/;
    // the boolean is Dagger's singleton flag, set here.
    super(LibraryViewModel.class.getName(), "members/com.melleza.bpscatalog.library.model.LibraryViewModel", true, LibraryViewModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   * This method is invoked by the Dagger framework and should not be called
   * directly.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each lookup is keyed by fully qualified type name, with LibraryViewModel recorded as the
    // requester; every binding used by get and injectMembers stays null until this has run.
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.melleza.bpscatalog.signal.SignalFactory", LibraryViewModel.class);
    parameter_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.melleza.bpscatalog.library.model.LibraryModel", LibraryViewModel.class);
    field__libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.melleza.bpscatalog.library.model.LibraryModel", LibraryViewModel.class);
    field__executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor", LibraryViewModel.class);
    field__renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.melleza.bpscatalog.utils.RenditionUtils", LibraryViewModel.class);
    field__settingsService = (Binding<SettingsService>) linker.requestBinding("com.melleza.bpscatalog.configuration.SettingsService", LibraryViewModel.class);
    field__operationManager = (Binding<OperationManager>) linker.requestBinding("com.melleza.bpscatalog.library.operation.OperationManager", LibraryViewModel.class);
  }

  /**
   * Used internally to collect dependencies at run time.
   * This method is invoked by the Dagger framework and should not be called
   * directly.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor inputs go to the first set and field inputs to the second, matching how get and
    // injectMembers use them.
    getBindings.add(parameter_signalFactory);
    getBindings.add(parameter_libraryModel);
    injectMembersBindings.add(field__libraryModel);
    injectMembersBindings.add(field__executor);
    injectMembersBindings.add(field__renditionUtils);
    injectMembersBindings.add(field__settingsService);
    injectMembersBindings.add(field__operationManager);
  }

  @Override
  public LibraryViewModel get() {
    // Fields are filled only after the constructor returns, so the constructor body cannot rely on
    // this adapter having set them.
    LibraryViewModel result = new LibraryViewModel(parameter_signalFactory.get(), parameter_libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryViewModel object) {
	  // Each value comes from its own binding's get, so whether an instance is shared or new is
	  // decided by that binding, not here.
	  object._libraryModel = field__libraryModel.get();
	  object._executor = field__executor.get();
	  object._renditionUtils = field__renditionUtils.get();
	  object._settingsService = field__settingsService.get();
	  object._operationManager = field__operationManager.get();
  }
}
