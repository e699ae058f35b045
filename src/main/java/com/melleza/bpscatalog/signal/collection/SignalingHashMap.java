/*
 * A HashMap that dispatches the values added through put or putAll on its add signal, after the
 * map has already changed; removals are not signaled.
 */
package com.melleza.bpscatalog.signal.collection;

import com.melleza.bpscatalog.signal.Signal;
import com.melleza.bpscatalog.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {
    private final SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory.SignalImpl<List<V>>();

    @Override
    public Signal<List<V>> getAddSignal() {
        return _addSignal;
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        // Dispatches even when the key was already present and only its value was replaced.
        _addSignal.dispatch(Collections.singletonList(value));
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        super.putAll(map);
        // An empty argument adds nothing, so nothing is dispatched.
        if (!map.isEmpty())
            _addSignal.dispatch(new ArrayList<V>(map.values()));
    }

    /**
     * Each key goes through remove, and keys that are absent are ignored.
     */
    public void removeAll(Collection<K> keys) {
        for (K key : keys)
            remove(key);
    }
}
