package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.signal.Signal;
import com.melleza.bpscatalog.signal.SignalFactory;
import com.melleza.bpscatalog.signal.collection.SignalingMap;
import com.melleza.bpscatalog.utils.ModificationKey;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

/**
 * A unit of work run once on an executor. A state changing operation receives its owner's
 * modification key through provideKey when it registers.
 */
public abstract class Operation<T> {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    @Inject OperationManager _operationManager;
    @Inject SignalFactory _signalFactory;

    protected ModificationKey _key;

    private final String _id;
    private final boolean _isStateChanging;
    private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
    private final SignalFactory.SignalImpl<Operation<T>> _removedSignal;
    private OperationOwner _owner;
    private boolean _started = false;
    private volatile boolean _cancelled = false;
    private volatile Throwable _throwable;

    public static class DoubleStartException extends Exception {
        public DoubleStartException(String message) {
            super(message);
        }
    }

    public Operation(boolean isStateChanging) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _id = getClass().getSimpleName() + "-" + NEXT_ID.incrementAndGet();
        _isStateChanging = isStateChanging;
        _workDoneSignal = _signalFactory.createSignal();
        _removedSignal = _signalFactory.createSignal();
    }

    public abstract void doWork() throws Throwable;

    public String getId() {
        return _id;
    }

    public boolean isStateChanging() {
        return _isStateChanging;
    }

    public void setOwner(OperationOwner owner) {
        _owner = owner;
    }

    public void provideKey(ModificationKey key) {
        _key = key;
    }

    /**
     * A cancelled operation that has not begun its work skips it.
     */
    public void cancel() {
        _cancelled = true;
    }

    /**
     * What doWork threw, or null.
     */
    public Throwable getThrowable() {
        return _throwable;
    }

    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }

    /**
     * Registers with the owner and the OperationManager on the caller's thread, then on the
     * executor runs the work, dispatches work-done, tells the owner it is complete, leaves the
     * OperationManager and dispatches removed, in that order.
     */
    public void start(Executor executor) throws DoubleStartException {
        synchronized (this) {
            if (_started)
                throw new DoubleStartException("Operation " + _id + " was already started");
            _started = true;
        }

        if (_owner != null)
            _owner.registerOperation(this);
        final SignalingMap<String, Operation<?>> operations = _operationManager.getCurrentOperations();
        synchronized (operations) {
            operations.put(_id, this);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!_cancelled)
                        doWork();
                } catch (Throwable throwable) {
                    _throwable = throwable;
                }

                _workDoneSignal.dispatch(Operation.this);
                if (_owner != null)
                    _owner.operationComplete(Operation.this);
                synchronized (operations) {
                    operations.remove(_id);
                }
                _removedSignal.dispatch(Operation.this);
            }
        });
    }
}
