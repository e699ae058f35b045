/*
 * Builds client events as key-value maps and hands them to the reporting backend. createLogBuilder
 * returns a builder tied to this service, its setters fill the map in chained calls, and send
 * passes the map on.
 */
package com.melleza.bpscatalog.logging;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import standin.ReportingBackend;

/**
 * Sends client events to the reporting backend.
 */
@Singleton
public class LoggingService {
    public enum ClientEvent { VIEWER_ARTICLE_ERROR }

    public enum ClientEventErrorType { MISSING_DATA, XML_PARSE }

    public enum ClientEventUnderlyingReason { CANNOT_LOAD_ARTICLE }

    private final ReportingBackend _reportingBackend;

    @Inject
    public LoggingService(ReportingBackend reportingBackend) {
        _reportingBackend = reportingBackend;
    }

    public LogBuilder createLogBuilder() {
        return new LogBuilder();
    }

    /**
     * An inner, non-static class, so each builder reaches the backend of the service that created
     * it.
     */
    public class LogBuilder {
        /**
         * Insertion ordered, so keys reach the backend in the order they were first set; setting a
         * key again replaces its value without moving it.
         */
        private final Map<String, String> _event = new LinkedHashMap<String, String>();

        public LogBuilder setIssueId(String issueId) {
            _event.put("issueId", issueId);
            return this;
        }

        public LogBuilder setClientEvent(ClientEvent clientEvent) {
            // The enum's name() is stored, so a null argument throws a NullPointerException.
            _event.put("clientEvent", clientEvent.name());
            return this;
        }

        public LogBuilder setClientEventErrorType(ClientEventErrorType errorType) {
            _event.put("clientEventErrorType", errorType.name());
            return this;
        }

        public LogBuilder setArticleId(String articleId) {
            _event.put("articleId", articleId);
            return this;
        }

        public LogBuilder setClientEventUnderlyingReason(ClientEventUnderlyingReason reason) {
            _event.put("clientEventUnderlyingReason", reason.name());
            return this;
        }

        public void send() {
            _reportingBackend.report(_event);
        }
    }
}
