/*
 * Room database implementation backing a single table, accessibilityHistory. createOpenHelper
 * wires a RoomOpenHelper delegate into the SQLite helper factory from the configuration. The
 * delegate creates, drops and validates the version 2 schema and forwards lifecycle events to
 * registered callbacks. historyDao lazily builds one DAO per database instance. clearAllTables
 * empties the table, then checkpoints the write-ahead log and vacuums the file.
 */
package com.coloros.accessibilityassistant.repository.local;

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

import app.database.HistoryDao;
import app.database.HistoryDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the double-checked creation in historyDao publishes a fully built DAO to
     * other threads.
     */
    private volatile HistoryDao historyDao;

    @Override
    public HistoryDao historyDao() {
        // Lock-free fast path once the DAO exists. The second null check under the lock ensures
        // two threads that both see null here still create only one HistoryDaoImpl.
        if (historyDao != null)
            return historyDao;
        synchronized (this) {
            if (historyDao == null)
                historyDao = new HistoryDaoImpl(this);
            return historyDao;
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are declared, so the tracker only watches accessibilityHistory
        // for changes.
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(
                this,
                shadowTables,
                viewTables,
                "accessibilityHistory"
        );
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper openCallback = new RoomOpenHelper(
                config,
                new RoomOpenHelper.Delegate(2) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase database) {
                        // timestamp is the primary key and also gets a unique index, so two rows
                        // with the same timestamp cannot coexist, while contentId may repeat.
                        database.execSQL("CREATE TABLE IF NOT EXISTS `accessibilityHistory` (`contentId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`timestamp`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_accessibilityHistory_timestamp` ON `accessibilityHistory` (`timestamp`)");
                        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // Row 42 holds the identity hash that RoomOpenHelper checks on open. It
                        // equals the first hash passed to the helper below.
                        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55615eefc75facf480b3f286f0a9be9b')");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase database) {
                        database.execSQL("DROP TABLE IF EXISTS `accessibilityHistory`");
                        // Only the data table is dropped here. mCallbacks is null when no callback
                        // was registered, so the loop is guarded.
                        List<RoomDatabase.Callback> callbacks = AppDatabase_Impl.this.mCallbacks;
                        if (callbacks != null) {
                            for (RoomDatabase.Callback callback : callbacks) {
                                callback.onDestructiveMigration(database);
                            }
                        }
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase database) {
                        // Runs after a new database's tables have been created, letting callbacks
                        // seed or inspect it.
                        List<RoomDatabase.Callback> callbacks = AppDatabase_Impl.this.mCallbacks;
                        if (callbacks != null) {
                            for (RoomDatabase.Callback callback : callbacks) {
                                callback.onCreate(database);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase database) {
                        // The database is stored before the tracker is set up, so code reached
                        // from there already sees it.
                        AppDatabase_Impl.this.mDatabase = database;
                        // Callbacks are notified last, after the database is stored and change
                        // tracking is initialised, so their onOpen can already query and observe
                        // tables.
                        AppDatabase_Impl.this.internalInitInvalidationTracker(database);
                        List<RoomDatabase.Callback> callbacks = AppDatabase_Impl.this.mCallbacks;
                        if (callbacks != null) {
                            for (RoomDatabase.Callback callback : callbacks) {
                                callback.onOpen(database);
                            }
                        }
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase database) {
                    }

                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase database) {
                        // Removes Room's FTS sync triggers before migration steps run.
                        DBUtil.dropFtsSyncTriggers(database);
                    }

                    @Override
                    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                        // Mirrors the CREATE TABLE statement: all four columns are NOT NULL.
                        // Primary-key position 1 marks timestamp as the only key column, and 0
                        // marks a column outside the key.
                        HashMap<String, TableInfo.Column> columns = new HashMap<>(4);
                        columns.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));

                        HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                        Set<TableInfo.Index> indices = new HashSet<>(1);
                        // Unique, single-column, ascending index, matching the CREATE INDEX
                        // statement above.
                        indices.add(new TableInfo.Index(
                                "index_accessibilityHistory_timestamp",
                                true,
                                Arrays.asList("timestamp"),
                                Arrays.asList("ASC")
                        ));

                        TableInfo expected = new TableInfo("accessibilityHistory", columns, foreignKeys, indices);
                        // Reads the schema actually present in the file. TableInfo equality
                        // compares columns, foreign keys and indices.
                        TableInfo found = TableInfo.read(database, "accessibilityHistory");

                        if (!expected.equals(found)) {
                            // A mismatch yields an invalid result carrying the expected and found
                            // schemas, which RoomOpenHelper turns into an exception when the
                            // database is opened.
                            return new RoomOpenHelper.ValidationResult(
                                    false,
                                    "accessibilityHistory(com.coloros.accessibilityassistant.repository.local.HistoryContent).\n Expected:\n"
                                            + expected + "\n Found:\n" + found
                            );
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                },
                "55615eefc75facf480b3f286f0a9be9b",
                "8f405219dd26a0ca2c7c813f6e92e813"
        );

        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build();

        // The configured factory chooses the concrete SQLite helper, and openCallback receives its
        // create, upgrade and open events.
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction. endTransaction sits in finally so the transaction
            // is always closed, even if the delete throws.
            super.beginTransaction();
            database.execSQL("DELETE FROM `accessibilityHistory`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full checkpoint moves write-ahead-log pages into the main file before vacuuming.
            // VACUUM fails inside a transaction, so when clearAllTables is called within an outer
            // transaction the row deletion stands but the vacuum is skipped.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto migrations are declared, so an empty list is returned on every call.
        return new ArrayList<>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        // Converters are keyed by DAO class so Room can check that each converter HistoryDao needs
        // was supplied.
        map.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
        return map;
    }
}
