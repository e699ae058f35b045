package com.melleza.bpscatalog.library;

import com.melleza.bpscatalog.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code PreviewCachingStrategyFactory}
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter
    extends Binding<PreviewCachingStrategyFactory>
    implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The third argument marks this binding as a singleton, matching the class's @Singleton
    // annotation.
    super("com.melleza.bpscatalog.library.PreviewCachingStrategyFactory", "members/com.melleza.bpscatalog.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.melleza.bpscatalog.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The provider is listed only as a members dependency because the no-argument constructor
    // needs nothing and the field is filled afterwards.
    injectMembersBindings.add(_folioPreviewProvider);
  }

  /**
   * Returns the binding's instance for the injector.
   */
  @Override
  public PreviewCachingStrategyFactory get() {
    // The field is injected only after construction, so the constructor must not touch
    // _folioPreviewProvider.
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member/fields in {@code object}. This includes fields declared
   * in super classes.
   */
  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}
