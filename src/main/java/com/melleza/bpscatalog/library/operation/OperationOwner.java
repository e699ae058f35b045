package com.melleza.bpscatalog.library.operation;

/**
 * Owns operations: it is told when one starts and when it completes.
 */
public interface OperationOwner {
    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);
}
