/*
 * Dagger members injector for ArticleParse: it has no provide key, so the graph never constructs
 * ArticleParse and only fills fields on an instance built elsewhere. attach looks up one binding
 * per injected field plus a members binding for the Operation superclass, and getDependencies
 * reports all of them as members-injection needs. injectMembers sets the five ArticleParse fields,
 * then delegates to the superclass binding so Operation's own injected fields are filled too.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.foliomodel.parser.FolioXmlReader;
import com.melleza.bpscatalog.logging.LoggingService;
import com.melleza.bpscatalog.persistence.PersistenceManager;
import com.melleza.bpscatalog.utils.FileUtils;
import com.melleza.bpscatalog.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link com.melleza.bpscatalog.library.operation.ArticleParse}.
 */
public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse>
    implements MembersInjector<ArticleParse> {

  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FileUtils> _fileUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<LoggingService> _loggingService;
  /**
   * Members binding for the Operation superclass, keyed with the members/ prefix instead of a
   * plain type name.
   */
  private Binding<Operation> supertype;

  public ArticleParse$$InjectAdapter() {
    // A null provide key and a false singleton flag: this adapter only injects members and never
    // provides instances.
    super(null, "members/com.melleza.bpscatalog.library.operation.ArticleParse", false, ArticleParse.class);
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
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.melleza.bpscatalog.foliomodel.parser.FolioXmlReader", ArticleParse.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.melleza.bpscatalog.utils.factories.StreamFactory", ArticleParse.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.melleza.bpscatalog.utils.FileUtils", ArticleParse.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.melleza.bpscatalog.persistence.PersistenceManager", ArticleParse.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.melleza.bpscatalog.logging.LoggingService", ArticleParse.class);
    // The false flag means Operation is not required to declare injected members of its own for
    // this lookup to succeed.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.melleza.bpscatalog.library.operation.Operation", ArticleParse.class, false, true);
  }

  /**
   * Used internally to collect dependencies at run time.
   * This method is invoked by the Dagger framework and should not be called
   * directly.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings, because there is no constructor for this adapter to call.
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleParse object) {
    object._folioXmlReader = _folioXmlReader.get();
    object._streamFactory = _streamFactory.get();
    object._fileUtils = _fileUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._loggingService = _loggingService.get();
    // Runs last, after this class's own fields are set, and fills the fields declared on
    // Operation.
    supertype.injectMembers(object);
  }
}
