package com.melleza.bpscatalog.analytics;

public enum PurchaseType {
    SINGLE, SUBSCRIPTION;

    /**
     * @return the constant whose name matches, ignoring case, else null
     */
    public static PurchaseType fromString(String value) {
        for (PurchaseType type : values()) {
            if (type.name().equalsIgnoreCase(value))
                return type;
        }
        return null;
    }
}
