/*
 * Robolectric tests for the viewer upgrade in UpgradeHelper and the database migration run by
 * PersistenceManager. Before each test the helper is taken from the application's Dagger graph,
 * and its entitlement service and background executor are wrapped so each piece of queued work is
 * recorded in queued before it is passed on. Viewer tests first wait for the startup run's flags
 * in the upgrade preferences, then call upgradeViewer and compare the recorded work. Database
 * tests write a version-1 file, open it through PersistenceManager to trigger the upgrade, and
 * read the result back with rows.
 */
package com.melleza.bpscatalog.persistence;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;

import android.content.*;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.melleza.bpscatalog.*;
import com.melleza.bpscatalog.entitlement.EntitlementService;
import com.melleza.bpscatalog.model.Folio;
import com.melleza.bpscatalog.signal.SignalFactory;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.*;
import java.util.*;
import java.util.zip.*;

import standin.EntitlementServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {
    /**
     * Folders under the external files directory that the legacy cleanup must delete; the
     * fresh-install test creates each one and then checks it is gone.
     */
    private static final String[] LEGACY = {".library", ".previews", ".temp"};
    /**
     * Version-1 part columns, shared by otherfoliopart and the tail of article; they are declared
     * without types.
     */
    private static final String PART = "id,folioId,section,downloadSize,uncompressedSize,md5,downloadPriority,currentServerVersion,"
            + "installedVersion,isInstalled,currentStateChangingOperation,tempFile,localStorageId,localRoot";
    /**
     * `index` is quoted because INDEX is an SQL keyword.
     */
    private static final String ARTICLE = "articleScrollPosition,orientations,title,description,author,kicker,hasPhoto,hasVideo,"
            + "hasAudio,hasSlideshow,isAdvertisement,hideFromToc,portraitPages,landscapePages,portraitSmoothScrolling,"
            + "landscapeSmoothScrolling,targetDimensions,formatVersion,targetViewerVersion,portraitThumbnail,landscapeThumbnail,"
            + "tocThumbnail,lastUpdated,alwaysDisplayOverlays,enableZooming,collectionData,`index`," + PART;
    private final Context context = MainApplication.getAppContext();
    private final ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
    /**
     * The tests read the cleanup flags and the recorded old viewer version from this file.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("UpgradePrefs", 0);
    /**
     * Work names in call order, one of "register", "renew" or "cleanUp"; the tests clear it before
     * each upgradeViewer call they check.
     */
    private final List<String> queued = new ArrayList<>();
    private UpgradeHelper helper;

    /** Supplies the asset library/cleanDataOnFirstUpgrade, which the app does not ship. */
    public static class MarkerApp extends MainApplication {
        private AssetManager assets;

        /**
         * Built once, over a temporary zip whose one empty entry is
         * assets/library/cleanDataOnFirstUpgrade; closing the stream finishes the zip before it is
         * added.
         */
        @Override public AssetManager getAssets() {
            if (assets == null) try {
                File apk = File.createTempFile("marker", ".zip");
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                    out.putNextEntry(new ZipEntry("assets/library/cleanDataOnFirstUpgrade"));
                }
                assets = new AssetManager();
                assets.addAssetPath(apk.getPath());
            } catch (Exception e) { throw new RuntimeException(e); }
            return assets;
        }

        /**
         * Created before super.onCreate so the startup cleanup has both folders to wipe; the
         * marker test checks that both are absent.
         */
        @Override public void onCreate() {
            new File(getExternalFilesDir(null), "folios").mkdirs();
            new File(getCacheDir(), "cached").mkdirs();
            super.onCreate();
        }
    }

    @Before
    public void recordQueuedWork() {
        helper = graph.get(UpgradeHelper.class);
        EntitlementService entitlement = helper._entitlementService;
        BackgroundExecutor executor = helper._backgroundExecutor;
        // Each override records its name and then delegates to the original object, so the real
        // work still runs.
        helper._entitlementService = new EntitlementService(new SignalFactory()) {
            @Override public void queueReregisterDevice() { queued.add("register"); entitlement.queueReregisterDevice(); }
            @Override public void queueAuthenticate() { queued.add("renew"); entitlement.queueAuthenticate(); }
        };
        helper._backgroundExecutor = new BackgroundExecutor() {
            @Override public void execute(Runnable task) { queued.add("cleanUp"); executor.execute(task); }
        };
    }

    /**
     * Each row becomes its column strings joined by "|", and a null value becomes "null". For
     * example, ('la1', 'a1', 1, NULL, NULL) becomes "la1|a1|1|null|null". The cursor is closed
     * even if reading fails.
     */
    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    private void createVersion1Database() {
        File path = context.getDatabasePath(PersistenceManager.DATABASE_NAME);
        // On a fresh test environment the databases directory may not exist yet.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Version 1 makes the next getWritableDatabase run the upgrade path on this file.
        db.setVersion(1);
        db.execSQL("CREATE TABLE article (" + ARTICLE + ", PRIMARY KEY (id))");
        db.execSQL("CREATE TABLE otherfoliopart (" + PART + ", PRIMARY KEY (id))");
        db.execSQL("CREATE TABLE partdownload (id)");
        db.execSQL("CREATE TABLE folio (id PRIMARY KEY, productId, magazineTitle, folioNumber, date, isFree, isViewable, "
                + "price, entitlementType, isStage, installedVersion, localRoot)");
        // Two folios: f1 is free, installed version 2, root r1; f2 is not free, version -1, root
        // x.
        db.execSQL("INSERT INTO folio (id, isFree, installedVersion, localRoot) VALUES ('f1', 1, 2, 'r1'), ('f2', 0, -1, 'x')");
        db.execSQL("INSERT INTO article (id, localStorageId) VALUES ('a1', 'la1')");
        db.execSQL("INSERT INTO otherfoliopart (id, localStorageId) VALUES ('o1', 'lo1')");
        // The file must be closed before PersistenceManager opens it.
        db.close();
    }

    // viewer upgrade
    @Test
    public void freshInstallRecordsVersionOnlyAndCleansLegacyFolders() throws Exception {
        // Waits for the startup run, which already records 31.4.0.
        Await.until(() -> prefs.getBoolean("cleanUpLegacyFoliosDone", false));
        assertEquals("31.4.0", prefs.getString("oldViewerVersion", null));

        File files = context.getExternalFilesDir(null);
        for (String legacy : LEGACY) assertTrue(new File(files, legacy).mkdirs());
        // Clearing both keys makes upgradeViewer treat the app as a fresh install.
        prefs.edit().remove("cleanUpLegacyFoliosDone").remove("oldViewerVersion").commit();
        helper.upgradeViewer();
        // A fresh install queues only the cleanup, with no re-registration or renewal.
        assertEquals(asList("cleanUp"), queued);
        // The version is recorded at once, before the background cleanup finishes.
        assertEquals("31.4.0", prefs.getString("oldViewerVersion", null));
        Await.until(() -> prefs.getBoolean("cleanUpLegacyFoliosDone", false));
        for (String legacy : LEGACY) assertFalse(legacy, new File(files, legacy).exists());
    }

    @Test
    public void olderVersionsReregisterBelow31_3AndRenewBelow31_4() throws Exception {
        Await.until(() -> prefs.getBoolean("cleanUpLegacyFoliosDone", false));
        // A known device id lets the registration result be checked on the server.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        EntitlementServer server = graph.get(EntitlementServer.class);
        SharedPreferences entitlementPrefs = context.getSharedPreferences("EntitlementPrefs", 0);
        for (String old : new String[] {"31.2.0", "31.3.0"}) {
            // 31.2.0 should queue both re-registration and renewal; 31.3.0 only renewal.
            boolean reregister = old.equals("31.2.0");
            String ticket = server.signIn("ann", "pw");
            // A fresh ticket with the token removed, so the token reappearing shows that the
            // renewal finished.
            entitlementPrefs.edit().putString("entitlementTicket", ticket).remove("token").commit();
            prefs.edit().putString("oldViewerVersion", old).commit();
            queued.clear();
            helper.upgradeViewer();
            // The old version is the assertion message, naming the failing pass.
            assertEquals(old, reregister ? asList("register", "renew") : asList("renew"), queued);
            assertEquals("31.4.0", prefs.getString("oldViewerVersion", null));
            Await.until(() -> entitlementPrefs.getString("token", null) != null
                    && (!reregister || server.getRegisteredDevice(ticket) != null));
            assertEquals(reregister ? "device-1" : null, server.getRegisteredDevice(ticket));
        }
        queued.clear();
        // With 31.4.0 stored, a further upgrade queues nothing.
        helper.upgradeViewer();
        assertEquals(emptyList(), queued);
    }

    // database upgrade
    @Test
    public void version1DatabaseIsMigratedKeepingItsRows() throws Exception {
        createVersion1Database();
        SQLiteDatabase db = graph.get(PersistenceManager.class).getWritableDatabase();

        // Parts gain shouldPersist = 1 and a null volumeId, and the primary key moves from id to
        // localStorageId.
        assertEquals(asList("la1|a1|1|null|null"), rows(db, "SELECT localStorageId, id, shouldPersist, volumeId, isTrustedContent FROM article"));
        assertEquals(asList("lo1|o1|1|null"), rows(db, "SELECT localStorageId, id, shouldPersist, volumeId FROM otherfoliopart"));
        for (String table : new String[] {"article", "otherfoliopart"})
            assertEquals(asList("localStorageId"), rows(db, "SELECT name FROM pragma_table_info('" + table + "') WHERE pk = 1"));
        // f1 (isFree 1) gets entitlement "free" and volume "internal" and keeps root r1; f2 ends
        // with null entitlement, volume and root.
        assertEquals(asList("f1|free|1|internal|r1|null|null|null|null", "f2|null|1|null|null|null|null|null|null"), rows(db,
                "SELECT id, downloadEntitlementType, shouldPersist, volumeId, localRoot, isInstantViewable, storeDescription, "
                        + "priceAmountMicros, priceCurrencyCode FROM folio ORDER BY id"));
        // partdownload is dropped and subscription is created.
        assertEquals(asList("subscription"), rows(db, "SELECT name FROM sqlite_master WHERE name IN ('partdownload', 'subscription')"));

        // The DAO reads the migrated rows back, and f1's installed version 2 survives.
        assertEquals(2, Folio.getDao().queryForAll().size());
        Folio f1 = Folio.getDao().queryForId("f1");
        assertTrue(f1.getInstalledVersion() == 2 && f1.isFree() && f1.shouldPersist());
    }

    @Test
    @Config(application = MarkerApp.class)
    public void cleanDataMarkerWipesFilesOnceAndDropsOldTables() throws Exception {
        // With the marker asset, startup wipes both prepared folders and sets both flags.
        Await.until(() -> prefs.getBoolean("cleanUpAbrilFoliosDone", false) && prefs.getBoolean("cleanUpLegacyFoliosDone", false));
        assertFalse(new File(context.getExternalFilesDir(null), "folios").exists());
        assertFalse(new File(context.getCacheDir(), "cached").exists());
        helper.upgradeViewer();
        // The version is already recorded, so nothing is queued.
        assertEquals(emptyList(), queued);

        createVersion1Database();
        SQLiteDatabase db = graph.get(PersistenceManager.class).getWritableDatabase();
        // Instead of migrating, the old tables are dropped, leaving only folio and subscription.
        // The GLOB filter drops any name containing an underscore, such as sqlite_ system tables.
        assertEquals(asList("folio", "subscription"), rows(db, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT GLOB '*_*' ORDER BY name"));
        // None of the version-1 folio rows are kept.
        assertTrue(Folio.getDao().queryForAll().isEmpty());
    }
}
