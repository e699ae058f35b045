/*
 * Hands out modification keys. Registering a state-changing operation gives it the object's
 * current key, and completing that operation replaces the key. validateKey lets subclasses such as
 * Article accept changes only from the current holder, and all four methods lock the same object.
 */
package com.melleza.bpscatalog.model;

import com.melleza.bpscatalog.library.operation.Operation;
import com.melleza.bpscatalog.library.operation.OperationOwner;
import com.melleza.bpscatalog.utils.ModificationKey;

/**
 * A model object that owns operations. As in LibraryModel, only its current state changing
 * operation holds its modification key, and the key is replaced when that operation completes.
 */
public abstract class ModelObject implements OperationOwner {
    private ModificationKey _modificationKey = new ModificationKey();
    private Operation<?> _currentStateChangingOperation;

    public synchronized boolean validateKey(ModificationKey modificationKey) {
        // Compares identity, so a key kept from an earlier, completed operation fails, and so does
        // null.
        return modificationKey != null && _modificationKey == modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    @Override
    public synchronized void registerOperation(Operation<?> operation) {
        // Operations that do not change state are accepted but are neither tracked nor given a
        // key.
        if (operation.isStateChanging()) {
            if (_currentStateChangingOperation != null)
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");

            _currentStateChangingOperation = operation;
            operation.provideKey(_modificationKey);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation) {
        if (_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            // Any key the finished operation kept stops validating; completing an untracked
            // operation changes nothing.
            _modificationKey = new ModificationKey();
        }
    }
}
