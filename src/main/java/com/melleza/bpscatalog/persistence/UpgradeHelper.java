/*
 * Carries an installed app across releases in two passes. upgradeViewer reads the viewer version
 * stored in UpgradePrefs, hands one-time file clean-ups to the background executor and triggers
 * entitlement calls for versions below 31.3 and 31.4. It then records the current version.
 * upgradeDatabase applies cumulative schema migrations and drops the content tables when the
 * library assets hold a cleanDataOnFirstUpgrade marker. The clean-up runnables and the version
 * record share UpgradePrefs, where done flags stop each clean-up from being queued again.
 */
package com.melleza.bpscatalog.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.entitlement.EntitlementService;
import com.melleza.bpscatalog.utils.FileUtils;
import com.melleza.bpscatalog.utils.SharedPreferencesFactory;
import com.melleza.bpscatalog.utils.Version;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpgradeHelper {
	@Inject
	SharedPreferencesFactory				_sharedPreferencesFactory;
	@Inject
	EntitlementService						_entitlementService;
	@Inject
	FileUtils								_fileUtils;
	@Inject
	BackgroundExecutor						_backgroundExecutor;

	/**
	 * Passes only the .library, .previews and .temp directories under the external files dir to
	 * recursiveDelete, then sets cleanUpLegacyFoliosDone. The flag is written after the loop, so a
	 * run that stops early is queued again on a later launch.
	 */
	protected Runnable						_cleanUpLegacyFolios	= new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
																					Context.MODE_PRIVATE);

																			File filesDir = MainApplication.getAppContext().getExternalFilesDir(null);
																			String[] legacyFolders = new String[] { ".library", ".previews", ".temp" };
																			for (int i = 0; i < legacyFolders.length; i++)
																			{
																				File legacyFolder = _fileUtils.createFile(filesDir, legacyFolders[i]);
																				if (legacyFolder.exists() && legacyFolder.isDirectory())
																				{
																					_fileUtils.recursiveDelete(legacyFolder, null);
																				}
																			}

																			SharedPreferences.Editor editor = preferences.edit();
																			editor.putBoolean("cleanUpLegacyFoliosDone", true);
																			editor.apply();
																		}
																	};

	/**
	 * Passes the whole external files dir and cache dir to recursiveDelete rather than selected
	 * folders, then sets cleanUpAbrilFoliosDone so later calls skip it.
	 */
	protected Runnable						_cleanUpAbrilFolios		= new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
																					Context.MODE_PRIVATE);

																			File filesDir = MainApplication.getAppContext().getExternalFilesDir(null);
																			File cacheDir = MainApplication.getAppContext().getCacheDir();

																			_fileUtils.recursiveDelete(filesDir, null);
																			_fileUtils.recursiveDelete(cacheDir, null);

																			SharedPreferences.Editor editor = preferences.edit();
																			editor.putBoolean("cleanUpAbrilFoliosDone", true);
																			editor.apply();
																		}
																	};

	public void upgradeViewer()
	{
		Version currentVersion = MainApplication.VIEWER_VERSION;
		Version oldVersion = getOldVersion();

		// Called on every upgradeViewer call, and its flag check makes it a no-op once the legacy
		// clean-up has finished.
		cleanUpLegacyViewerFoliosIfNeeded();

		boolean cleanDataOnFirstUpgrade = false;
		try
		{
			Context context = MainApplication.getAppContext();
			AssetManager assetManager = context.getAssets();
			String[] foliosDistributed = assetManager.list("library");

			List<String> libraryAssets = Arrays.asList(foliosDistributed);
			// The marker is an entry named cleanDataOnFirstUpgrade in the assets library folder,
			// and only its presence counts, not its contents.
			cleanDataOnFirstUpgrade = libraryAssets.contains("cleanDataOnFirstUpgrade");
		}
		catch (IOException e)
		{
			// Unreadable assets count as no clean-up marker
		}

		// Queued whatever the stored version is, guarded only by its own done flag.
		if (cleanDataOnFirstUpgrade)
		{
			cleanUpAbrilFoliosIfNeeded();
		}

		// Equal versions mean nothing changed since the last launch, so there are no entitlement
		// calls and no version write.
		if (!oldVersion.equals(currentVersion))
		{
			// A stored 0.0.0 means no version was recorded. It still counts as an upgrade when an
			// entitlement ticket exists; otherwise only the version is written.
			if (!oldVersion.equals(new Version(0, 0, 0)) || oldPreferencesFound())
			{
				// The thresholds nest. An old version below 31.3 triggers both re-registration and
				// authentication, one from 31.3 up to below 31.4 triggers only authentication, and
				// 31.4 or above triggers neither.
				if (oldVersion.compareTo(new Version(31, 3)) < 0)
				{
					_entitlementService.queueReregisterDevice();
				}
				if (oldVersion.compareTo(new Version(31, 4)) < 0)
				{
					_entitlementService.queueAuthenticate();
				}
			}
			// Written for any version change, so the same checks do not repeat on the next call.
			setCurrentVersion();
		}
	}

	/**
	 * Each block runs when oldVersion is below its number, so the blocks apply cumulatively in
	 * order: a database at version 4 gets the <5 and <6 blocks, and one at 1 gets all of them.
	 * Table changes are guarded by tableExists, so a missing table is skipped instead of failing
	 * the statement.
	 */
	public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		if (oldVersion < 2)
		{
			if (tableExists(database, "article"))
			{
				// The table is rebuilt rather than altered so that it gets a PRIMARY KEY on
				// localStorageId, since SQLite's ALTER TABLE cannot change a primary key.
				database
						.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
				// SELECT * copies by position, so the old table must have exactly these columns in
				// this order. Duplicate localStorageId values would make the insert fail on the
				// new key.
				database.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
				database.execSQL("DROP TABLE `article`;");
				// The drop must come before the rename, because the name stays taken until the old
				// table is gone.
				database.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
			}

			if (tableExists(database, "otherfoliopart"))
			{
				database
						.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
				database.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
				database.execSQL("DROP TABLE `otherfoliopart`;");
				database.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
			}
			database.execSQL("DROP TABLE IF EXISTS `partdownload`;");
		}

		if (oldVersion < 3)
		{
			if (tableExists(database, "folio"))
			{
				database.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
				database.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
			}
		}

		if (oldVersion < 4)
		{
			if (tableExists(database, "article"))
			{
				database.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
			}

			if (tableExists(database, "folio"))
			{
				// The CASE has no ELSE, so an installed row whose isFree is neither 0 nor 1 gets
				// NULL. Uninstalled rows, which the WHERE skips, also keep NULL.
				database.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");

				// Installed free folios get "free"; other installed folios keep their entitlement type.
				database
						.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
			}
		}

		if (oldVersion < 5)
		{
			if (tableExists(database, "folio"))
			{
			  database.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
			  database.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
			}
		}

		if (oldVersion < 6)
		{
			if (tableExists(database, "folio"))
			{
				database.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
				// Only rows that exist now are set to 1, and rows added later get the column's
				// NULL default unless their writer sets it.
				database.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");
				// Uninstalled folios lose their local root; installed ones are placed on the internal volume
				database.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");
				// A folio whose installedVersion is NULL or below -1 matches neither update, so it
				// keeps its localRoot and a NULL volumeId.
				database.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");
				database.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
			}

			if (tableExists(database, "article"))
			{
				database.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
				database.execSQL("UPDATE `article` SET `shouldPersist` = 1;");
				database.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
			}

			if (tableExists(database, "section"))
			{
				database.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
				database.execSQL("UPDATE `section` SET `shouldPersist` = 1;");
				database.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
			}

			if (tableExists(database, "otherfoliopart"))
			{
				database.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
				database.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");
				database.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
			}
		}
		
		// The same asset check as in upgradeViewer, evaluated on its own here, and an IOException
		// leaves the flag false.
		boolean cleanDataOnFirstUpgrade = false;
		try
		{
			Context context = MainApplication.getAppContext();
			AssetManager assetManager = context.getAssets();
			String[] foliosDistributed = assetManager.list("library");

			List<String> libraryAssets = Arrays.asList(foliosDistributed);
			cleanDataOnFirstUpgrade = libraryAssets.contains("cleanDataOnFirstUpgrade");
		}
		catch (IOException e)
		{
			// Unreadable assets count as no clean-up marker
		}

		// Runs after the migrations above, so a database older than 7 that has the marker is first
		// migrated and then loses these tables. Without the marker, version 7 changes nothing.
		if (oldVersion < 7 && cleanDataOnFirstUpgrade) {
			// Drop database folio table
			database.execSQL("DROP TABLE IF EXISTS `folio`;");
			// Drop database article table
			database.execSQL("DROP TABLE IF EXISTS `article`;");
			// Drop database otherfoliopart table
			database.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
			// Drop database section table
			database.execSQL("DROP TABLE IF EXISTS `section`;");
			// Drop database folioDownload table
			database.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
			// Drop database sectionDownload table
			database.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
			// Drop database folioUpdate table
			database.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
			// Drop database folioArchive table
			database.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
			// Drop database sectionUpdate table
			database.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
			// Drop database subscription table
			database.execSQL("DROP TABLE IF EXISTS `subscription`;");
			// Drop database foliopreviewrecord table
			database.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
		}
		
	}

	private boolean oldPreferencesFound()
	{
		SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
				Context.MODE_PRIVATE);
		// Only the ticket's presence is checked, not its value.
		return entitlementPrefs.getString("entitlementTicket", null) != null;
	}

	private Version getOldVersion()
	{
		SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
				Context.MODE_PRIVATE);
		// A missing oldViewerVersion reads as "0.0.0", which upgradeViewer compares against
		// Version(0, 0, 0).
		return Version.fromString(upgradePrefs.getString("oldViewerVersion", "0.0.0"));
	}

	private void setCurrentVersion()
	{
		SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = upgradePrefs.edit();
		// Stores the string form of the running version, which getOldVersion parses back on the
		// next call.
		editor.putString("oldViewerVersion", MainApplication.VIEWER_VERSION.toString());
		editor.apply();
	}

	private boolean tableExists(SQLiteDatabase db, String table)
	{
		boolean tableExists = true;
		// Matches any sqlite_master entry with this exact name, not only tables, and the name is
		// bound as a parameter.
		Cursor cursor = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[] { table });
		// A null cursor counts as no table, and the cursor is closed once its count has been read.
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				tableExists = true;
			}
			else {
				tableExists = false;
			}
			cursor.close();
		}
		else
		{
			tableExists = false;
		}

		return tableExists;
	}

	protected void cleanUpLegacyViewerFoliosIfNeeded()
	{
		SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
				Context.MODE_PRIVATE);
		// The flag is set only at the end of the runnable, so it reads false until that run has
		// finished.
		boolean cleanedUp = preferences.getBoolean("cleanUpLegacyFoliosDone", false);
		if (!cleanedUp)
		{
			_backgroundExecutor.execute(_cleanUpLegacyFolios);
		}
	}

	protected void cleanUpAbrilFoliosIfNeeded()
	{
		SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs",
				Context.MODE_PRIVATE);
		boolean cleanedUp = preferences.getBoolean("cleanUpAbrilFoliosDone", false);
		if (!cleanedUp)
		{
			_backgroundExecutor.execute(_cleanUpAbrilFolios);
		}
	}
}
