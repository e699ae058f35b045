/*
 * Opens the app's SQLite database through ORMLite and keeps its tables in place. A new database
 * gets both tables; an older one first goes to UpgradeHelper and then gets any table it still
 * lacks. Folio and Subscription reach their DAOs through this class.
 */
package com.melleza.bpscatalog.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;
import com.melleza.bpscatalog.model.Folio;
import com.melleza.bpscatalog.model.Subscription;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's database. An older database is brought up to date by UpgradeHelper.
 */
@Singleton
public class PersistenceManager extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "bpscatalog.db";
    /**
     * Raising this makes the helper call onUpgrade with the stored old version the next time the
     * database opens.
     */
    public static final int DATABASE_VERSION = 7;

    @Inject UpgradeHelper _upgradeHelper;

    @Inject
    public PersistenceManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        _upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
        // createTableIfNotExists leaves existing tables alone, so this adds only the tables the
        // upgrade did not leave in place.
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Folio.class);
            TableUtils.createTableIfNotExists(connectionSource, Subscription.class);
        } catch (SQLException e) {
            // A failure is logged, not thrown, so onCreate and onUpgrade still return normally.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Could not create the tables");
        }
    }
}
