/*
 * Maps a folio to a row of the ORMLite "folio" table. FolioFactory fills the package-private
 * fields from the server listing, and persist and unpersist write or delete the row through the
 * DAO that the app's PersistenceManager provides.
 */
package com.melleza.bpscatalog.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.persistence.PersistenceManager;

import java.sql.SQLException;
import java.util.Date;

/**
 * A publication of the library.
 */
@DatabaseTable(tableName = "folio")
public class Folio extends ModelObject {
    /**
     * Primary key, taken from the listing's "id"; createOrUpdate and delete find the row by it.
     */
    @DatabaseField(id = true) String id;
    @DatabaseField String productId;
    @DatabaseField String magazineTitle;
    @DatabaseField String folioNumber;
    @DatabaseField Date date;
    @DatabaseField boolean isFree;
    @DatabaseField boolean isViewable;
    @DatabaseField String price;
    @DatabaseField String entitlementType;
    @DatabaseField boolean isStage;
    /**
     * -1 while the folio is not installed.
     */
    @DatabaseField int installedVersion = -1;
    @DatabaseField boolean shouldPersist = true;

    /**
     * ORMLite builds loaded rows through this no-argument constructor; because it is
     * package-private, other packages cannot create folios directly.
     */
    Folio() {}

    /**
     * Looks up the PersistenceManager in the application's object graph on every call, so it works
     * only while the application is running.
     */
    public static Dao<Folio, String> getDao() throws SQLException {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getDao(Folio.class);
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getMagazineTitle() {
        return magazineTitle;
    }

    public String getFolioNumber() {
        return folioNumber;
    }

    public Date getDate() {
        return date;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isViewable() {
        return isViewable;
    }

    public String getPrice() {
        return price;
    }

    public String getEntitlementType() {
        return entitlementType;
    }

    /**
     * Boxes the stored primitive, so it never returns null.
     */
    public Boolean isStage() {
        return isStage;
    }

    public int getInstalledVersion() {
        return installedVersion;
    }

    public boolean shouldPersist() {
        return shouldPersist;
    }

    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException {
        getDao().delete(this);
    }
}
