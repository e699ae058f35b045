/*
 * Makes typed signals. SignalImpl keeps permanent and one-shot handlers in two lists, and dispatch
 * copies the handlers under the lock, drops the one-shot ones, then calls the copy.
 */
package com.melleza.bpscatalog.signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

    @Inject
    public SignalFactory() {}

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    /**
     * A Signal that can be dispatched. Handlers run synchronously on the dispatching thread, in
     * the order they were added.
     */
    public static class SignalImpl<T> implements Signal<T> {
        private final List<Handler<T>> _handlers = new ArrayList<Handler<T>>();
        private final List<Handler<T>> _onceHandlers = new ArrayList<Handler<T>>();

        @Override
        public synchronized void add(Handler<T> handler) {
            _handlers.add(handler);
        }

        @Override
        public synchronized void addOnce(Handler<T> handler) {
            // A one-shot handler sits in both lists; dispatch removes one occurrence from
            // _handlers for each entry here.
            _handlers.add(handler);
            _onceHandlers.add(handler);
        }

        @Override
        public synchronized void remove(Handler<T> handler) {
            while (_handlers.remove(handler)) {
                _onceHandlers.remove(handler);
            }
        }

        public void dispatch(T event) {
            List<Handler<T>> handlers;
            synchronized (this) {
                // Handlers run on this copy outside the lock, so they may add or remove handlers
                // without blocking, and such changes apply from the next dispatch. For example,
                // adding A with add and with addOnce gives [A, A]; one dispatch calls A twice and
                // leaves [A].
                handlers = new ArrayList<Handler<T>>(_handlers);
                for (Handler<T> handler : _onceHandlers)
                    _handlers.remove(handler);
                _onceHandlers.clear();
            }

            for (Handler<T> handler : handlers)
                handler.onDispatch(event);
        }
    }
}
