/*
 * Checked exception that FolioXmlReader throws when an article manifest cannot be read or parsed,
 * or lacks its id or title.
 */
package com.melleza.bpscatalog.foliomodel.parser;

public class FolioReaderException extends Exception {
    public FolioReaderException(String message) {
        super(message);
    }

    public FolioReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
