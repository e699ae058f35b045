package com.melleza.bpscatalog.library.model;

import com.melleza.bpscatalog.auth.AuthenticationProvider;
import com.melleza.bpscatalog.configuration.SettingsService;
import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;
import com.melleza.bpscatalog.library.operation.LibraryUpdate;
import com.melleza.bpscatalog.library.operation.Operation;
import com.melleza.bpscatalog.library.operation.OperationFactory;
import com.melleza.bpscatalog.library.operation.OperationOwner;
import com.melleza.bpscatalog.library.operation.SignIn;
import com.melleza.bpscatalog.library.operation.SignOut;
import com.melleza.bpscatalog.library.operation.Subscribe;
import com.melleza.bpscatalog.model.Folio;
import com.melleza.bpscatalog.model.FolioFactory;
import com.melleza.bpscatalog.model.PropertyChange;
import com.melleza.bpscatalog.model.Subscription;
import com.melleza.bpscatalog.persistence.PersistenceManager;
import com.melleza.bpscatalog.purchasing.PurchasingService;
import com.melleza.bpscatalog.signal.Signal;
import com.melleza.bpscatalog.signal.SignalFactory;
import com.melleza.bpscatalog.signal.collection.SignalingHashMap;
import com.melleza.bpscatalog.signal.collection.SignalingMap;
import com.melleza.bpscatalog.utils.AssetUtils;
import com.melleza.bpscatalog.utils.ModificationKey;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This model represents the Library of Folios owned by this user.
 *
 */
@Singleton
public class LibraryModel implements OperationOwner {

    @Inject PersistenceManager _persistenceManager;
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    @Inject FolioFactory _folioFactory;
    @Inject AssetUtils _assetUtils;
    @Inject SettingsService _settingsService;
	/**
	 * Only the current state changing operation receives this key, through provideKey. It is
	 * replaced whenever that operation completes, so a key handed out earlier stops working.
	 */
	protected ModificationKey _modificationKey;

    // Holds all currently running Operations, keyed by the Operations ID.
	protected final SignalingHashMap<String, Operation<?>> _currentOperations;

	// Holds only the active state changing operation, not keyed by Operation ID.
	// StateChanging Operations need to be able to get this directly, so we can see if a particular operation should finish or not.
	protected Operation<?> _currentStateChangingOperation;

	/**
	 * Each flag doubles as the lock guarding its own one-time load. getAndSet makes sure only the
	 * first caller runs the load.
	 */
	private AtomicBoolean _haveLoadedFolios;
    protected AtomicBoolean _haveLoadedSubscriptions;

	private final SignalingHashMap<String, Folio> _folios;
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions;

	private String _serverLastModifiedDate;

    private Subscription _activeSubscription;

    /**
     * Registered with addOnce on a running update's removed signal, so sign out starts only after
     * that update has finished and been removed.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> event) {
            _signOut();
        }
    };

    /**
     * Only a change to endDate can affect whether the user counts as subscribed, so other property
     * changes are ignored.
     */
    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Subscription>> changes) {
            for(PropertyChange<Subscription> change : changes) {
                String propertyName = change.getPropertyName();
                if (propertyName.equals("endDate")) {
                    refreshIsCurrentlySubscribed();
                }
            }
        }
    };

    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean isSignedIn) {
            // The old value is taken to be the opposite of the new sign-in state.
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isSignedIn, isSignedIn));
        }
    };

    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;

    final AuthenticationProvider _authenticationProvider;

    @Inject
	public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
		_modificationKey = new ModificationKey();
		_folios = new SignalingHashMap<String, Folio>();
        _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
		_serverLastModifiedDate = null;

        _currentOperations = new SignalingHashMap<String, Operation<?>>();
		_currentStateChangingOperation = null;

        _haveLoadedFolios = new AtomicBoolean(false);
        _haveLoadedSubscriptions = new AtomicBoolean(false);
        _changedSignal = signalFactory.createSignal();
        _activeSubscription = null;
        _authenticationProvider = authenticationProvider;

        // The model listens to authentication changes from construction onward and never removes
        // this handler.
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
	}

	/**
	 * Gets the Folios.
     * <p>
     * Will take care of loading all Folio model data from the database.
	 */
	public SignalingMap<String, Folio> getFolios() {
        // If loading fails, the map is returned as it stands, possibly empty.
        try {
            return _getFolios();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            return _folios;
        }
	}

    /**
     * Gets the Folios, and will take care of loading all Folio model data from the database (if it hasn't already been done).
     *
     * This will figure out which Folios on the Disk are no longer owned, to remove them upon first access.
     *
     * @throws SQLException
     */
    private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
        // The load flag's lock is taken first, then the model's. The flag is set before the load
        // runs, so a load that fails part way is never retried.
        synchronized(_haveLoadedFolios) {
            if(!_haveLoadedFolios.getAndSet(true)) {
                synchronized(LibraryModel.this) {
                    try {
                        for(Folio folio : Folio.getDao()) {
                            // A stored Folio is kept if it should persist or has any installed
                            // version, 0 or higher. Otherwise it is removed from storage on this
                            // first access.
                            if(folio.shouldPersist() || folio.getInstalledVersion() > -1) {
                                _folios.put(folio.getId(), folio);
                            }
                            else {
                                folio.unpersist();
                            }
                        }
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }
                }
            }
        }

        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
        synchronized (_haveLoadedSubscriptions) {
            if (!_haveLoadedSubscriptions.getAndSet(true)) {
                try {
                    synchronized (LibraryModel.this) {
                        for (Subscription subscription : Subscription.getDao()) {
                            _subscriptions.put(subscription.getHashKey(), subscription);
                        }
                        // This nested call re-enters _getSubscriptions on the same thread. Java
                        // locks are reentrant and the flag is already true, so it returns the map
                        // without loading again.
                        refreshIsCurrentlySubscribed();
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }
            }
        }

        return _subscriptions;
    }

    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
        return _changedSignal;
    }

	/**
	 * Adds Folios to this LibraryModel.
     *
     * @param items The Folios to add
	 */
	public void addFolios(ModificationKey modificationKey, List<Folio> items) {
        // The key check comes before any work, so a rejected call leaves the model unchanged.
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		//TODO: Handle adding/updating the item in the database...

        try {
            // Items are collected by id first, so if two items share an id the later one wins. For
            // example, two items with id "a" add only the second.
            Map<String, Folio> updates = new HashMap<String, Folio>();
            for(Folio item : items)
                updates.put(item.getId(), item);

            SignalingHashMap<String, Folio> folios = _getFolios();
            synchronized (LibraryModel.this) {
                folios.putAll(updates);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
	}

	/**
	 * Removes Folios from this LibraryModel.
	 * Without the model's key, every Folio must accept the given key.
     *
     * @param items The Folios to remove
	 */
    public void removeFolios(ModificationKey modificationKey, List<Folio> items) {
        // Without the model's key, every Folio must accept the given key. An empty list leaves
        // validated false, so an empty removal with a wrong key still throws.
        if(!validateKey(modificationKey)) {
            boolean validated = false;
            for(Folio folio : items) {
                validated = folio.validateKey(modificationKey);
                if(!validated)
                    break;
            }

            if(!validated)
                throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        //TODO: Handle removing the item from the database...

        try {
            List<String> ids = new ArrayList<String>();
            for(Folio item : items)
                ids.add(item.getId());

            SignalingHashMap<String, Folio> folios = _getFolios();
            synchronized (LibraryModel.this) {
                folios.removeAll(ids);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }

    }

    /**
     * The active subscription is recomputed under the same lock as the insert, so
     * isCurrentlySubscribed matches the new contents.
     */
    public void addSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions) {
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        Map<Subscription.SubscriptionHashKey, Subscription> newSubscriptions = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
        for(Subscription item : subscriptions)
            newSubscriptions.put(item.getHashKey(), item);

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> currentSubscriptions = _getSubscriptions();
        synchronized (LibraryModel.this) {
            currentSubscriptions.putAll(newSubscriptions);
            refreshIsCurrentlySubscribed();
        }
    }

    public void removeSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions) {
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        List<Subscription.SubscriptionHashKey> keys = new ArrayList<Subscription.SubscriptionHashKey>();
        for(Subscription item : subscriptions)
            keys.add(item.getHashKey());

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> currentSubscriptions = _getSubscriptions();
        synchronized (LibraryModel.this) {
            currentSubscriptions.removeAll(keys);
            refreshIsCurrentlySubscribed();
        }
    }

    /**
	 * Triggers a state refresh operation
	 */
	public LibraryUpdate update() {
		// Returns null while another state changing operation is running, or if start reports a
		// double start.
		final Operation<?> currentStateChange = getCurrentStateChangingOperation();
		if(currentStateChange == null) {
			// Only one state changing operation may run at a time.
			final LibraryUpdate update = _operationFactory.createUpdate(this);
			try {
				update.start(_executor);
                return update;
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}

        return null;
	}


	/**
	 * Triggers a sign in operation
	 */
	public SignIn signIn(final String username, final String password) {
		// Same rule as update: returns null if a state changing operation is already running.
		final Operation<?> currentStateChange = getCurrentStateChangingOperation();

        if(currentStateChange == null) {
			// Only one state changing operation may run at a time.
			final SignIn signInOperation = _operationFactory.createSignIn(username, password, null);
			try {
				signInOperation.start(_executor);
                return signInOperation;
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}

        return null;
	}

    /**
     * Returns null when the sign out is deferred behind a running update. It also returns null,
     * with no sign out at all, when any other kind of state changing operation is running.
     */
    public SignOut signOut() {
        SignOut result = null;
        final Operation<?> currentStateChange = getCurrentStateChangingOperation();
        if(currentStateChange == null)
            result = _signOut();
        else {
            // A running update is cancelled and the sign out follows once it is removed.
            if(currentStateChange instanceof LibraryUpdate) {
                ((LibraryUpdate)currentStateChange).getRemovedSignal().addOnce(_chainedSignOutHandler);
                currentStateChange.cancel();
            }
        }

        return result;
    }

    private SignOut _signOut() {
        // Checked again because the chained handler runs later, and another state changing
        // operation may have registered in the meantime.
        if(getCurrentStateChangingOperation() == null) {
            final SignOut signOutOperation = _operationFactory.createSignOut();
            try {
                signOutOperation.start(_executor);
                return signOutOperation;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    /**
	 * Triggers a subscription purchase operation
	 */
	public Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse successCallback) {
        // Unlike update and signIn, this returns the operation even when start reports a double
        // start.
        final Operation<?> currentStateChange = getCurrentStateChangingOperation();

		if(currentStateChange == null) {
			final Subscribe subscribe = _operationFactory.createSubscribe(this, productId, successCallback);
			try {
				subscribe.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
            return subscribe;
        }

        return null;
	}
	
	/**
	 * Use this method to validate you hold the key to the modification of this LibraryModel
	 * 
	 * @param modificationKey The modification key to challenge
	 * @return True if you hold the key, False if you do not.
	 */
	public synchronized boolean validateKey(ModificationKey modificationKey) {
		// Keys are compared by identity, and a null key never matches.
		return modificationKey == null ? false : _modificationKey == modificationKey;
	}

	/**
	 * Used to determine if the User is currently performing an operation that changes this model
	 */
	public synchronized Operation<?> getCurrentStateChangingOperation() {
		return _currentStateChangingOperation;
	}
	
	@Override
	public synchronized void registerOperation(Operation<?> operation) {
		List<PropertyChange<LibraryModel>> changes = null;

		if(operation.isStateChanging()) {
			if(_currentStateChangingOperation != null)
				throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");

			_currentStateChangingOperation = operation;
			operation.provideKey(_modificationKey);
			changes = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
		}

		// Every operation, state changing or not, is tracked by id, and an operation with the same
		// id replaces the earlier entry.
		_currentOperations.put(operation.getId(), operation);
		if(changes != null)
			_changedSignal.dispatch(changes);
	}

	@Override
	public synchronized void operationComplete(Operation<?> operation) {
		_currentOperations.remove(operation.getId());

		if(_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            // A fresh key invalidates the one given to the finished operation, so it can no longer
            // modify the model.
            _modificationKey = new ModificationKey();
            List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            _changedSignal.dispatch(changes);
        }
	}

	/**
	 * Gets the timestamp tracking when the last server update occurred
	 */
	public synchronized String getServerLastModifiedDate() {
		return _serverLastModifiedDate;
	}

	public void setServerLastModifiedDate(ModificationKey modificationKey, String value) {
		if(!validateKey(modificationKey))
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		synchronized (LibraryModel.this) {
			_serverLastModifiedDate = value;
		}
	}

	/**
	 * Determine if the user is authenticated
	 */
	public boolean isSignedIn() {
		return _authenticationProvider.isAuthenticated();
	}

    /**
     * Checks to see if a current user has a Subscription to the App for "now".
     * @return True if user is Subscribed NOW.  False if not.
     */
    public boolean isCurrentlySubscribed() {
        // Loads subscriptions on first use so the answer reflects stored data.
        if(!_haveLoadedSubscriptions.get())
            _getSubscriptions();

        return _activeSubscription != null;
    }

    /**
     * The first subscription found with no end date becomes active. With several open-ended
     * subscriptions, the hash map's iteration order decides which one. The endDate handler is
     * moved to the newly active subscription, and dropped when none stays active.
     */
    private void refreshIsCurrentlySubscribed() {
        boolean subscribed = false;
        boolean changeDetected = false;
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();

        synchronized (LibraryModel.this) {
            for (Subscription subscription : subscriptions.values()) {
                if (subscription.getEndDate() == null) {
                    subscribed = true;
                    if (_activeSubscription != subscription) {
                        if (_activeSubscription != null)
                            _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);

                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
                        changeDetected = true;
                    }
                    break;
                }
            }

            // Having no open-ended subscription clears the active one.
            if(!subscribed && _activeSubscription != null) {
                changeDetected = true;
                _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                _activeSubscription = null;
            }
        }

        // The signal is dispatched after the lock is released. Its old value is taken to be the
        // opposite of the new one.
        if(changeDetected)
            _changedSignal.dispatch(PropertyChange.createList(this, "isCurrentlySubscribed", !subscribed, subscribed));
    }

    /**
     * Persists all Subscriptions and Folios of this LibraryModel to the database.
     */
    public void persist() {
        // Subscriptions are persisted before Folios. If loading fails, the loop stops and the
        // error is logged.
        try {
            SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();
            synchronized (LibraryModel.this) {
                for(Subscription item : subscriptions.values())
                    item.persist();
            }

            SignalingHashMap<String, Folio> folios = _getFolios();
            synchronized (LibraryModel.this) {
                for(Folio item : folios.values())
                    item.persist();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }
    }
}
