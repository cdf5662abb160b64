package com.coloros.accessibilityassistant.repository.local;

import androidx.appcompat.app.o_2;
import androidx.room.f_2;
import androidx.room.m_2;
import androidx.room.u_2;

import app.database.HistoryDao;
import app.database.HistoryDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m0.g_2;
import m0.h_2;

public final class AppDatabase_Impl extends AppDatabase {
    private volatile HistoryDao historyDao;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check under the lock keeps one instance per database.
     */
    @Override
    public HistoryDao getHistoryDao() {
        if (historyDao != null)
            return historyDao;
        synchronized (this) {
            if (historyDao == null)
                historyDao = new HistoryDaoImpl(this);
            return historyDao;
        }
    }

    /**
     * The table name here must match the one created in the open callback, and no shadow or view
     * tables are registered.
     */
    @Override
    protected m_2 g() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new m_2(
                this,
                shadowTables,
                viewTables,
                "accessibilityHistory"
        );
    }

    @Override
    protected h_2 h(f_2 config) {
        u_2 openCallback = new u_2(
                config,
                new u_2.b_2(1) {
                    @Override
                    public void a(g_2 database) {
                        // The primary key is timestamp alone, so two rows with the same timestamp
                        // conflict, while contentId may repeat.
                        database.n("CREATE TABLE IF NOT EXISTS `accessibilityHistory` (`contentId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`timestamp`))");
                        database.n("CREATE UNIQUE INDEX IF NOT EXISTS `index_accessibilityHistory_timestamp` ON `accessibilityHistory` (`timestamp`)");
                        // The hash stored here must equal the first hash passed to the open
                        // callback below, and any schema change has to update both literals
                        // together.
                        database.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        database.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55615eefc75facf480b3f286f0a9be9b')");
                    }

                    @Override
                    public void b(g_2 database) {
                        database.n("DROP TABLE IF EXISTS `accessibilityHistory`");
                        List callbacks = AppDatabase_Impl.this.h;
                        if (callbacks != null) {
                            Iterator iterator = callbacks.iterator();
                            if (iterator.hasNext()) {
                                o_2.a(iterator.next());
                                throw null;
                            }
                        }
                    }

                    @Override
                    public void c(g_2 database) {
                        List callbacks = AppDatabase_Impl.this.h;
                        if (callbacks != null) {
                            Iterator iterator = callbacks.iterator();
                            if (iterator.hasNext()) {
                                o_2.a(iterator.next());
                                throw null;
                            }
                        }
                    }

                    @Override
                    public void d(g_2 database) {
                        // The database is stored before u runs, so code reached from u already
                        // sees it.
                        AppDatabase_Impl.this.a = database;
                        AppDatabase_Impl.this.u(database);
                        List callbacks = AppDatabase_Impl.this.h;
                        if (callbacks != null) {
                            Iterator iterator = callbacks.iterator();
                            if (iterator.hasNext()) {
                                o_2.a(iterator.next());
                                throw null;
                            }
                        }
                    }

                    @Override
                    public void e(g_2 database) {
                    }

                    @Override
                    public void f(g_2 database) {
                        k0.b_2.a(database);
                    }

                    @Override
                    public u_2.c_2 g(g_2 database) {
                        // These column definitions must mirror the CREATE TABLE statement above.
                        // Timestamp is the only column with a nonzero key position, which matches
                        // PRIMARY KEY(`timestamp`).
                        HashMap<String, k0.d_2.a_2> columns = new HashMap<>(4);
                        columns.put("contentId", new k0.d_2.a_2("contentId", "INTEGER", true, 0, null, 1));
                        columns.put("timestamp", new k0.d_2.a_2("timestamp", "INTEGER", true, 1, null, 1));
                        columns.put("type", new k0.d_2.a_2("type", "INTEGER", true, 0, null, 1));
                        columns.put("content", new k0.d_2.a_2("content", "TEXT", true, 0, null, 1));

                        HashSet foreignKeys = new HashSet<>(0);
                        Set<k0.d_2.e_2> indices = new HashSet<>(1);
                        // The index is unique and ascending on timestamp, as in the CREATE UNIQUE
                        // INDEX statement.
                        indices.add(new k0.d_2.e_2(
                                "index_accessibilityHistory_timestamp",
                                true,
                                Arrays.asList("timestamp"),
                                Arrays.asList("ASC")
                        ));

                        k0.d_2 expected = new k0.d_2("accessibilityHistory", columns, foreignKeys, indices);
                        k0.d_2 found = k0.d_2.a(database, "accessibilityHistory");

                        // A mismatch returns false with both the expected and the found table
                        // descriptions in the message. That fails the open rather than running
                        // against a different schema.
                        if (!expected.equals(found)) {
                            return new u_2.c_2(
                                    false,
                                    "accessibilityHistory(com.coloros.accessibilityassistant.repository.local.HistoryContent).\n Expected:\n"
                                            + expected + "\n Found:\n" + found
                            );
                        }
                        return new u_2.c_2(true, null);
                    }
                },
                "55615eefc75facf480b3f286f0a9be9b",
                "8f405219dd26a0ca2c7c813f6e92e813"
        );

        h_2.b_2 builder = h_2.b_2
                .a(config.a)
                .c(config.b)
                .b(openCallback)
                .a();

        return config.c.a(builder);
    }

    /**
     * No migrations are supplied. A new empty list is returned on every call.
     */
    @Override
    public List j(Map map) {
        return new ArrayList();
    }

    @Override
    public Set o() {
        return new HashSet();
    }

    /**
     * Each DAO maps to the converter classes it needs. HistoryDao uses whatever HistoryDaoImpl
     * reports.
     */
    @Override
    protected Map p() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
        return map;
    }
}
