/*
 * Turns analytics calls into flat string maps and passes each one to ReportingBackend.report. Both
 * public methods share createEvent, which fills the fixed fields in a set order and numbers the
 * custom variables from 1. trackFolioPurchaseExtra then appends the purchase type. Events are
 * built per call and not kept, so the service holds no state beyond the backend.
 */
package com.melleza.bpscatalog.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import standin.ReportingBackend;

/**
 * Builds analytics events and hands them to the reporting backend. Null or empty variables are
 * left out of the event.
 */
@Singleton
public class TrackerService {
    /**
     * Receives every event built here.
     */
    private final ReportingBackend _reportingBackend;

    @Inject
    public TrackerService(ReportingBackend reportingBackend) {
        _reportingBackend = reportingBackend;
    }

    /**
     * folioTitle, transactionId and currencyCode have no place in the event and are not sent.
     */
    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId,
            String folioTitle, String folioManifestId, String purchasePrice, String transactionId,
            String currencyCode, String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4,
            String customVariable5, String customVariable6, String customVariable7, String customVariable8,
            String customVariable9, String customVariable10) {
        // The purchase event starts as a custom event with the same fields, so both kinds share
        // key names and order.
        Map<String, String> event = createEvent(eventType, productId, folioManifestId, purchasePrice, screenId,
                stackId, stackTitle, customVariable1, customVariable2, customVariable3, customVariable4,
                customVariable5, customVariable6, customVariable7, customVariable8, customVariable9,
                customVariable10);
        // Added after the shared fields, so purchaseType is the last key; a null type leaves the
        // key out by way of put.
        put(event, "purchaseType", purchaseType == null ? null : purchaseType.name());
        _reportingBackend.report(event);
    }

    public void trackCustom(TrackEventType eventType, String productId, String folioManifestId,
            String purchasePrice, String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4,
            String customVariable5, String customVariable6, String customVariable7, String customVariable8,
            String customVariable9, String customVariable10) {
        _reportingBackend.report(createEvent(eventType, productId, folioManifestId, purchasePrice, screenId,
                stackId, stackTitle, customVariable1, customVariable2, customVariable3, customVariable4,
                customVariable5, customVariable6, customVariable7, customVariable8, customVariable9,
                customVariable10));
    }

    private Map<String, String> createEvent(TrackEventType eventType, String productId, String folioManifestId,
            String purchasePrice, String screenId, String stackId, String stackTitle, String... customVariables) {
        // LinkedHashMap keeps insertion order, so the backend sees "event" first, then the fixed
        // fields, then customVariable1 to customVariable10.
        Map<String, String> event = new LinkedHashMap<String, String>();
        // The event name is added directly rather than through put, so it is present in every
        // event; a null eventType throws NullPointerException here.
        event.put("event", eventType.name());
        put(event, "productId", productId);
        put(event, "folioManifestId", folioManifestId);
        put(event, "purchasePrice", purchasePrice);
        put(event, "screenId", screenId);
        put(event, "stackId", stackId);
        put(event, "stackTitle", stackTitle);
        // A variable's position gives its key: index 2 becomes "customVariable3". A dropped empty
        // value doesn't shift the others, so the fifth variable stays "customVariable5" even when
        // the first four are empty.
        for (int i = 0; i < customVariables.length; i++)
            put(event, "customVariable" + (i + 1), customVariables[i]);
        return event;
    }

    private static void put(Map<String, String> event, String name, String value) {
        // An empty string counts as absent, so both "" and null leave the key out.
        if (value != null && !value.isEmpty())
            event.put(name, value);
    }
}
