/*
 * Keeps a filtered, sorted list of folios for display and signals listeners when that list
 * changes. It listens to the library model: when the current state-changing operation becomes a
 * library update or a sign-out, it waits for that operation's work to finish and, if it succeeded,
 * rebuilds the list on the background executor. A rebuild copies the model's folios, drops those
 * that fail the visibility rules or the text filter, sorts the rest and dispatches the changed
 * signal only when the result differs from the last list. The filter text is guarded by this
 * object's monitor.
 */
package com.melleza.bpscatalog.library.model;

import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.configuration.SettingsService;
import com.melleza.bpscatalog.library.operation.FolioArchive;
import com.melleza.bpscatalog.library.operation.FolioDownload;
import com.melleza.bpscatalog.library.operation.FolioDownloadProgress;
import com.melleza.bpscatalog.library.operation.LibraryUpdate;
import com.melleza.bpscatalog.library.operation.Operation;
import com.melleza.bpscatalog.library.operation.OperationManager;
import com.melleza.bpscatalog.library.operation.SignOut;
import com.melleza.bpscatalog.model.Folio;
import com.melleza.bpscatalog.model.PropertyChange;
import com.melleza.bpscatalog.signal.Signal;
import com.melleza.bpscatalog.signal.SignalFactory;
import com.melleza.bpscatalog.utils.RenditionUtils;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryViewModel {
    /**
     * Filled by the application graph inside the constructor; _operationManager must be set before
     * the constructor subscribes to its add signal.
     */
    @Inject LibraryModel _libraryModel;
    @Inject BackgroundExecutor _executor;
    @Inject RenditionUtils _renditionUtils;
	@Inject SettingsService _settingsService;
    @Inject OperationManager _operationManager;

    /**
     * Null until the first rebuild; afterwards it holds the last list that was published.
     */
    private List<Folio> _displayableFolios = null;
    /**
     * Null or empty means no text filter.
     */
    private String _filterConstraint = null;

    /**
     * Dispatched with null whenever a rebuild produces a list that differs from the previous one.
     */
    private final SignalFactory.SignalImpl<Void> _changedSignal;

    @Inject
    public LibraryViewModel(SignalFactory factory,
                            LibraryModel libraryModel) {
        // Must come first, because the next line uses _operationManager, which is null until this
        // injection. Handler fields are initialised before the constructor body runs, so they are
        // already set when they are added below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _operationManager.getCurrentOperations().getAddSignal().add(this._operationAddedHandler);

        _changedSignal = factory.createSignal();

        libraryModel.getChangedSignal().add(_changeHandler);
    }

    public SignalFactory.SignalImpl<Void> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Reacts only to the currentStateChangingOperation property; other property changes in the
     * same batch are ignored.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> propertyChanges) {
            // Watch for a completed update to library
            for (PropertyChange<LibraryModel> libraryModelPropertyChange : propertyChanges) {
                if (libraryModelPropertyChange.getPropertyName().equals("currentStateChangingOperation")) {
                	final Operation operation = _libraryModel.getCurrentStateChangingOperation();
                	if (operation instanceof LibraryUpdate || operation instanceof SignOut) {
                		// Registered with addOnce, so each update or sign-out gets its own
                		// completion hook.
                		operation.getWorkDoneSignal().addOnce(_updateDoneHandler);
                	}
                }
            }
        }
    };

	private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>() {
		@Override
		public void onDispatch(Operation<Void> operation) {
            // A failed operation leaves the current list as it is; only a null throwable triggers
            // the background rebuild.
            if(operation.getThrowable() == null) {
                updateDisplayableFoliosAsync();
            }
		}
	};

    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @Override
        public void onDispatch(final Operation<FolioDownloadProgress> operation) {
        }
    };

    private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(final Operation<Void> operation) {
        }
    };

    private final Signal.Handler<List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>>>() {
        @Override
        public void onDispatch(List<Operation<?>> operations) {
        	// Only the first operation of the dispatched list is inspected.
        	Operation<?> operation = operations.get(0);
            if (operation != null) {
            	if (operation instanceof FolioDownload) {
                    ((FolioDownload) operation).getRemovedSignal().add(_folioDownloadDoneHandler);
            	} else if (operation instanceof FolioArchive) {
                    ((FolioArchive) operation).getRemovedSignal().add(_folioArchiveDoneHandler);
            	}
            }
        }
    };

    /**
     * Both the rebuild and any changed-signal dispatch it causes happen on whatever thread the
     * executor uses, not the caller's.
     */
    public void updateDisplayableFoliosAsync() {
        this._executor.execute(new Runnable() {
            @Override
            public void run() {
                updateDisplayableFolios();
            }
        });
    }

    public void updateDisplayableFolios() {
        // Read once through the synchronized getter, so a filter set during a rebuild applies only
        // to the next rebuild.
        CharSequence filter = getFilterConstraint();

        // Works on a copy, taken under the model's lock so that no other thread changes the map
        // meanwhile, and removing through the iterator never alters the model's folio map.
        Collection<Folio> folios = _libraryModel.getFolios().values();
        List<Folio> newList;
        synchronized (_libraryModel) {
            newList = new ArrayList<Folio>(folios);
        }

        Iterator<Folio> iterator = newList.iterator();
        while(iterator.hasNext()) {
            // With the Adobe viewer, a folio stays only if it is free or viewable and matches the
            // filter. Otherwise it also stays when it has a state-changing operation, a non-empty
            // entitlement type or a non-empty price, again only if it matches. For example, a
            // non-free, non-viewable folio with price text is kept without the Adobe viewer but
            // removed with it.
            Folio folio = iterator.next();

			// This check is for an Adobe viewer control only
			if ((_settingsService.isAdobeContentViewer() && ((!(folio.isFree() || folio.isViewable())) || !folioMatchesConstraint(folio, filter)))
					// This check is applied when the Adobe viewer is not used
					|| (!_settingsService.isAdobeContentViewer() && ((!(folio.isViewable() || folio.getCurrentStateChangingOperation() != null || folio.isFree()  || !Strings.isNullOrEmpty(folio.getEntitlementType()) || !Strings.isNullOrEmpty(folio.getPrice())))
							|| !folioMatchesConstraint(folio, filter)))) {
				iterator.remove();
			}
        }

        // Sorting after filtering limits comparator work to the folios that remain.
        Collections.sort(newList, this._folioComparator);

        // List.equals compares element by element, so a rebuild yielding the same folios in the
        // same order dispatches nothing; the first rebuild always dispatches because the stored
        // list starts null.
        if(!newList.equals(this._displayableFolios)) {
            this._displayableFolios = newList;
            this._changedSignal.dispatch(null);
        }
    }

    /**
     * Returns the stored list itself, or null before the first rebuild.
     */
    public List<Folio> getDisplayableFolios() {
        return this._displayableFolios;
    }

    private boolean folioMatchesConstraint(Folio folio, CharSequence filterToMatch) {
        // A null or empty filter keeps every folio.
        if(filterToMatch == null || filterToMatch.length() <= 0)
            return true;

        // Both sides are uppercased, so matching ignores case: filter "spr" matches the title
        // "Spring Issue" as a substring.
        String filter = filterToMatch.toString().toUpperCase();

        if(folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains(filter))
            return true;

        if(folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains(filter))
            return true;

        if(folio.getProductId() != null && folio.getProductId().toUpperCase().contains(filter))
            return true;

        // No match in title, folio number or product id; null fields are skipped and never match.
        return false;
    }

    /**
     * Only stores the text; the displayed list changes when updateDisplayableFolios next runs.
     */
    public synchronized void setFilterConstraint(String constraint) {
        this._filterConstraint = constraint;
    }

    public synchronized String getFilterConstraint() {
        return this._filterConstraint;
    }


    /**
     * Orders folios by date with undated ones first and later dates before earlier ones, then by
     * magazine title and folio number ignoring case with nulls first, and finally staged before
     * unstaged.
     */
    public final Comparator<Folio> _folioComparator = new Comparator<Folio>() {
        @Override
        public int compare(Folio lhs, Folio rhs) {
            Date lhsDate = lhs.getDate();
            Date rhsDate = rhs.getDate();

            // Put null dates at the beginning of the list
            int result = 0;
            if(lhsDate == null && rhsDate == null) {
                result = 0;
            } else if(lhsDate == null) {
                result = -1;
            } else if(rhsDate == null) {
                result = 1;
            } else {
                // Negating the natural comparison puts the later of two dates first.
                result = -1 * lhsDate.compareTo(rhsDate);
            }

            // Fall back on magazine title
            if(result == 0) {
                String n1 = lhs.getMagazineTitle();
                String n2 = rhs.getMagazineTitle();

                if(n1 == null && n2 == null) {
                    result = 0;
                } else if(n1 == null) {
                    result = -1;
                } else if(n2 == null) {
                    result = 1;
                } else {
                    result = n1.compareToIgnoreCase(n2);
                }
            }

            // Fall back on folio number
            if(result == 0) {
                String n1 = lhs.getFolioNumber();
                String n2 = rhs.getFolioNumber();

                if(n1 == null && n2 == null) {
                    result = 0;
                } else if(n1 == null) {
                    result = -1;
                } else if(n2 == null) {
                    result = 1;
                } else {
                    result = n1.compareToIgnoreCase(n2);
                }
            }

            // Favor staged folios
            if(result == 0) {
                // Comparing rhs against lhs reverses Boolean order, so a staged lhs against an
                // unstaged rhs gives -1 and the staged folio sorts first.
                Boolean lhsIsStage = lhs.isStage();
                Boolean rhsIsStage = rhs.isStage();
                result = rhsIsStage.compareTo(lhsIsStage);
            }

            return result;
        }
    };
}
