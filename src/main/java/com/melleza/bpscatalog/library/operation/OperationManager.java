/*
 * Holds the one shared map from operation id to running operation; as a SignalingHashMap it
 * announces each put on its add signal, while removals pass silently.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.signal.collection.SignalingHashMap;
import com.melleza.bpscatalog.signal.collection.SignalingMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tracks every running operation by id.
 */
@Singleton
public class OperationManager {
    private final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

    @Inject
    public OperationManager() {}

    /**
     * Returns the live map itself, so callers' puts and removes change the shared state.
     */
    public SignalingMap<String, Operation<?>> getCurrentOperations() {
        return _currentOperations;
    }
}
