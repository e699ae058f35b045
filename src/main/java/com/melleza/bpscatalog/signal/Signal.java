package com.melleza.bpscatalog.signal;

/**
 * A typed event that handlers can subscribe to.
 */
public interface Signal<T> {
    interface Handler<T> {
        void onDispatch(T event);
    }

    void add(Handler<T> handler);

    /**
     * The handler is dropped after its first call.
     */
    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);
}
