package com.melleza.bpscatalog.signal.collection;

import com.melleza.bpscatalog.signal.Signal;

import java.util.List;
import java.util.Map;

/**
 * A Map that signals the values added to it.
 */
public interface SignalingMap<K, V> extends Map<K, V> {
    /**
     * Dispatched with the values added, never with an empty list.
     */
    Signal<List<V>> getAddSignal();
}
