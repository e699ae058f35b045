/*
 * Turns one JSON entry of the server listing into an unsaved Folio. Only "id" is required; text
 * fields default to null and flags to false, and installedVersion and shouldPersist keep their
 * field defaults.
 */
package com.melleza.bpscatalog.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates Folios from the entries of the library server's listing.
 */
@Singleton
public class FolioFactory {

    @Inject
    public FolioFactory() {}

    /**
     * The entry needs an "id"; a missing "date" leaves the date null.
     */
    public Folio createFolio(JSONObject entry) throws JSONException, ParseException {
        Folio folio = new Folio();
        // getString throws a JSONException when "id" is missing, so no Folio is made without one.
        folio.id = entry.getString("id");
        folio.productId = entry.optString("productId", null);
        folio.magazineTitle = entry.optString("title", null);
        folio.folioNumber = entry.optString("folioNumber", null);
        if (entry.has("date"))
            folio.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(entry.getString("date"));
        folio.isFree = entry.optBoolean("free");
        folio.isViewable = entry.optBoolean("viewable");
        folio.price = entry.optString("price", null);
        folio.entitlementType = entry.optString("entitlementType", null);
        folio.isStage = entry.optBoolean("stage");
        return folio;
    }
}
