/*
 * Records one property change of a source object, with the old and new values kept as plain
 * Objects. createList wraps a single change in the list form that Subscription's changed signal
 * carries.
 */
package com.melleza.bpscatalog.model;

import java.util.Collections;
import java.util.List;

/**
 * One changed property of a source object.
 */
public class PropertyChange<T> {
    private final T _source;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    public PropertyChange(T source, String propertyName, Object oldValue, Object newValue) {
        _source = source;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue) {
        // The singleton list cannot be modified and holds exactly one change.
        return Collections.singletonList(new PropertyChange<T>(source, propertyName, oldValue, newValue));
    }

    public String getPropertyName() {
        return _propertyName;
    }
}
