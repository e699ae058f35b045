package com.melleza.bpscatalog.debug.log;

/**
 * The name of each category is the log tag.
 */
public enum DpsLogCategory {
    JS_BRIDGE, DATABASE, MODEL, FOLIO_PROCESSING, ENTITLEMENT, DEVICE
}
