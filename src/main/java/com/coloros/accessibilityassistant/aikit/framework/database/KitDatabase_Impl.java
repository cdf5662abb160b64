/*
 * Provides the SQLite-backed database for two tables, tb_summary_entity and tb_theme_config, at
 * schema version 1. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens
 * and validates the schema, and the open helper it returns drives those callbacks when the
 * database is first used. The invalidation tracker watches the same two table names so that writes
 * through the DAOs reach observers. The two DAO getters each lazily build one shared instance
 * bound to this database, and clearAllTables empties both tables in one transaction.
 */
package com.coloros.accessibilityassistant.aikit.framework.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.summary.storage.SummaryDao;
import app.summary.storage.SummaryDaoImpl;
import app.summary.storage.ThemeConfigDao;
import app.summary.storage.ThemeConfigDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KitDatabase_Impl
  extends KitDatabase
{
  /**
   * Both DAO fields are volatile so the unlocked fast-path read in the getters sees a fully
   * constructed instance published by another thread.
   */
  private volatile SummaryDao summaryDao;
  private volatile ThemeConfigDao themeDao;
  
  public KitDatabase_Impl() {}
  
  @Override
  protected InvalidationTracker createInvalidationTracker()
  {
    // There are no FTS shadow tables or database views, so both maps are empty; the array names
    // the tables whose changes the tracker reports.
    HashMap shadowTables = new HashMap(0);
    HashMap viewTables = new HashMap(0);
    return new InvalidationTracker(this, shadowTables, viewTables, new String[] { "tb_summary_entity", "tb_theme_config" });
  }
  
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration paramDatabaseConfiguration)
  {
    // The 1 passed to the delegate is the schema version. The first hash below must equal the one
    // createAllTables stores in room_master_table; on open, RoomOpenHelper rejects an existing
    // file whose stored hash matches neither it nor the second, legacy hash.
    RoomOpenHelper localRoomOpenHelper = new RoomOpenHelper(paramDatabaseConfiguration, new RoomOpenHelper.Delegate(1)
    {
      @Override
      public void createAllTables(SupportSQLiteDatabase paramAnonymousSupportSQLiteDatabase)
      {
        // The composite primary key identifies a row by the pair (session_id, request_id), so the
        // same request id may appear under different sessions; scene_name is NOT NULL but is not
        // part of the key.
        paramAnonymousSupportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `tb_summary_entity` (`scene_name` TEXT NOT NULL, `session_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `origin` TEXT, `title` TEXT, `theme_code` INTEGER, `theme_type` INTEGER, `summary` TEXT, `entity_combine` TEXT, `reference` TEXT, `errorCode` TEXT, `errorMsg` TEXT, `start_time` INTEGER, `update_time` INTEGER, `like_status` TEXT, `summary_language` TEXT, `extend` TEXT, PRIMARY KEY(`session_id`, `request_id`))");
        // With AUTOINCREMENT, SQLite never reuses an id, even after rows are deleted; theme_code
        // is required but not unique.
        paramAnonymousSupportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `tb_theme_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `theme_code` INTEGER NOT NULL, `theme_name` TEXT, `theme_icon` TEXT, `theme_icon_dark` TEXT, `theme_tips_list` TEXT, `version` TEXT, `ext` TEXT)");
        paramAnonymousSupportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 with INSERT OR REPLACE keeps a single identity row, overwriting any
        // earlier hash instead of adding a second row.
        paramAnonymousSupportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '956af05390731144fa62ff647351bee0')");
      }
      
      @Override
      public void dropAllTables(SupportSQLiteDatabase paramAnonymousSupportSQLiteDatabase)
      {
        // Runs on destructive migration. room_master_table is left in place, and its hash row is
        // rewritten when createAllTables runs afterwards.
        paramAnonymousSupportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tb_summary_entity`");
        paramAnonymousSupportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tb_theme_config`");
        // mCallbacks may be null, so each callback loop is guarded.
        if (KitDatabase_Impl.this.mCallbacks != null)
        {
          for (RoomDatabase.Callback callback : KitDatabase_Impl.this.mCallbacks) {
            callback.onDestructiveMigration(paramAnonymousSupportSQLiteDatabase);
          }
        }
      }
      
      @Override
      public void onCreate(SupportSQLiteDatabase paramAnonymousSupportSQLiteDatabase)
      {
        // Runs after createAllTables for a new file, and only forwards the event to registered
        // callbacks.
        if (KitDatabase_Impl.this.mCallbacks != null)
        {
          for (RoomDatabase.Callback callback : KitDatabase_Impl.this.mCallbacks) {
            callback.onCreate(paramAnonymousSupportSQLiteDatabase);
          }
        }
      }
      
      @Override
      public void onOpen(SupportSQLiteDatabase paramAnonymousSupportSQLiteDatabase)
      {
        // mDatabase must be set and the invalidation tracker initialised before user onOpen
        // callbacks run, so a callback that queries or observes tables finds both ready.
        KitDatabase_Impl.this.mDatabase = paramAnonymousSupportSQLiteDatabase;
        KitDatabase_Impl.this.internalInitInvalidationTracker(paramAnonymousSupportSQLiteDatabase);
        if (KitDatabase_Impl.this.mCallbacks != null)
        {
          for (RoomDatabase.Callback callback : KitDatabase_Impl.this.mCallbacks) {
            callback.onOpen(paramAnonymousSupportSQLiteDatabase);
          }
        }
      }
      
      @Override
      public void onPostMigrate(SupportSQLiteDatabase paramAnonymousSupportSQLiteDatabase) {}
      
      @Override
      public void onPreMigrate(SupportSQLiteDatabase paramAnonymousSupportSQLiteDatabase)
      {
        // Drops any FTS content-sync triggers before migration steps run; onPostMigrate has no
        // matching work.
        DBUtil.dropFtsSyncTriggers(paramAnonymousSupportSQLiteDatabase);
      }
      
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase paramAnonymousSupportSQLiteDatabase)
      {
        // The expected columns mirror the CREATE statement. Column arguments are name, type,
        // not-null flag, primary-key position (0 when not in the key), default value and creation
        // source. session_id has position 1 and request_id has position 2, matching PRIMARY
        // KEY(session_id, request_id); swapping them would fail validation against a table made by
        // createAllTables.
        HashMap localHashMap = new HashMap(17);
        localHashMap.put("scene_name", new TableInfo.Column("scene_name", "TEXT", true, 0, null, 1));
        localHashMap.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, 1));
        localHashMap.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 2, null, 1));
        localHashMap.put("origin", new TableInfo.Column("origin", "TEXT", false, 0, null, 1));
        localHashMap.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        localHashMap.put("theme_code", new TableInfo.Column("theme_code", "INTEGER", false, 0, null, 1));
        localHashMap.put("theme_type", new TableInfo.Column("theme_type", "INTEGER", false, 0, null, 1));
        localHashMap.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
        localHashMap.put("entity_combine", new TableInfo.Column("entity_combine", "TEXT", false, 0, null, 1));
        localHashMap.put("reference", new TableInfo.Column("reference", "TEXT", false, 0, null, 1));
        localHashMap.put("errorCode", new TableInfo.Column("errorCode", "TEXT", false, 0, null, 1));
        localHashMap.put("errorMsg", new TableInfo.Column("errorMsg", "TEXT", false, 0, null, 1));
        localHashMap.put("start_time", new TableInfo.Column("start_time", "INTEGER", false, 0, null, 1));
        localHashMap.put("update_time", new TableInfo.Column("update_time", "INTEGER", false, 0, null, 1));
        localHashMap.put("like_status", new TableInfo.Column("like_status", "TEXT", false, 0, null, 1));
        localHashMap.put("summary_language", new TableInfo.Column("summary_language", "TEXT", false, 0, null, 1));
        localHashMap.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, 1));
        HashSet foreignKeys = new HashSet(0);
        HashSet indices = new HashSet(0);
        TableInfo expectedTableInfo = new TableInfo("tb_summary_entity", localHashMap, foreignKeys, indices);
        TableInfo existingTableInfo = TableInfo.read(paramAnonymousSupportSQLiteDatabase, "tb_summary_entity");
        if (!expectedTableInfo.equals(existingTableInfo)) {
          // A false result makes RoomOpenHelper throw while opening, carrying this
          // expected-versus-found text.
          return new RoomOpenHelper.ValidationResult(false, "tb_summary_entity(com.coloros.accessibilityassistant.aikit.framework.database.bean.KitStorageEntity).\n Expected:\n" + expectedTableInfo + "\n Found:\n" + existingTableInfo);
        }
        // The map is reused for the second table, which has eight columns; only id is in the key,
        // at position 1.
        localHashMap = new HashMap(8);
        localHashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        localHashMap.put("theme_code", new TableInfo.Column("theme_code", "INTEGER", true, 0, null, 1));
        localHashMap.put("theme_name", new TableInfo.Column("theme_name", "TEXT", false, 0, null, 1));
        localHashMap.put("theme_icon", new TableInfo.Column("theme_icon", "TEXT", false, 0, null, 1));
        localHashMap.put("theme_icon_dark", new TableInfo.Column("theme_icon_dark", "TEXT", false, 0, null, 1));
        localHashMap.put("theme_tips_list", new TableInfo.Column("theme_tips_list", "TEXT", false, 0, null, 1));
        localHashMap.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
        localHashMap.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, 1));
        foreignKeys = new HashSet(0);
        indices = new HashSet(0);
        expectedTableInfo = new TableInfo("tb_theme_config", localHashMap, foreignKeys, indices);
        existingTableInfo = TableInfo.read(paramAnonymousSupportSQLiteDatabase, "tb_theme_config");
        if (!expectedTableInfo.equals(existingTableInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_theme_config(com.coloros.accessibilityassistant.aikit.framework.database.bean.KitThemeConfig).\n Expected:\n" + expectedTableInfo + "\n Found:\n" + existingTableInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "956af05390731144fa62ff647351bee0", "a17fc1f733a652eae930e7eef5b50df7");
    // The helper is built through the configured factory with the configured file name. The
    // RoomOpenHelper is installed as its callback so create, upgrade and open events reach the
    // delegate above.
    return paramDatabaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(paramDatabaseConfiguration.context).name(paramDatabaseConfiguration.name).callback(localRoomOpenHelper).build());
  }
  
  @Override
  public void clearAllTables()
  {
    // Throws when called on the main thread, unless main-thread queries were allowed in the
    // configuration.
    super.assertNotMainThread();
    SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
    try
    {
      // Both deletes run in one transaction, so if either statement throws, neither table is
      // emptied.
      super.beginTransaction();
      database.execSQL("DELETE FROM `tb_summary_entity`");
      // DELETE does not reset the AUTOINCREMENT counter kept in sqlite_sequence, so new theme rows
      // continue numbering from the previous highest id.
      database.execSQL("DELETE FROM `tb_theme_config`");
      super.setTransactionSuccessful();
    }
    finally
    {
      super.endTransaction();
      // This runs even after a failure. The full WAL checkpoint copies logged pages into the main
      // file, and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped
      // when the caller still holds one.
      database.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!database.inTransaction()) {
        database.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> paramMap)
  {
    // No auto-migrations or specs are declared, so both methods return empty, mutable collections.
    return new ArrayList();
  }
  
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs()
  {
    return new HashSet();
  }
  
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters()
  {
    // Maps each DAO interface to the converter classes its implementation needs; Room checks these
    // against the converters supplied when the database is built.
    HashMap localHashMap = new HashMap();
    localHashMap.put(SummaryDao.class, SummaryDaoImpl.getRequiredConverters());
    localHashMap.put(ThemeConfigDao.class, ThemeConfigDaoImpl.getRequiredConverters());
    return localHashMap;
  }
  
  @Override
  public ThemeConfigDao getThemeDao()
  {
    // Double-checked locking: the unlocked read returns an existing instance quickly, and the
    // second check under the lock stops two racing threads from each creating a DAO.
    if (themeDao != null) {
      return themeDao;
    }
    synchronized (this)
    {
      if (themeDao == null) {
        themeDao = new ThemeConfigDaoImpl(this);
      }
      return themeDao;
    }
  }
  
  @Override
  public SummaryDao getStorageDao()
  {
    // Uses the same lazy single-instance pattern as getThemeDao and shares the lock on this
    // database object.
    if (summaryDao != null) {
      return summaryDao;
    }
    synchronized (this)
    {
      if (summaryDao == null) {
        summaryDao = new SummaryDaoImpl(this);
      }
      return summaryDao;
    }
  }
}
