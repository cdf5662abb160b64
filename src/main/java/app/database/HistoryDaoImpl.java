/*
 * Implements HistoryDao on Room's runtime classes. Inserts go through one insertion adapter, the
 * two deletes share runDelete with a reusable statement each, and both reads share read, which
 * maps cursor rows to HistoryContent. Every write runs in its own transaction. Every call first
 * asserts that it is not inside a suspending transaction.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.accessibilityassistant.repository.local.HistoryContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access object for the accessibilityHistory table of AppDatabase_Impl; HistoryContent.id is
 * its contentId column.
 */
public final class HistoryDaoImpl implements HistoryDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<HistoryContent> __insertionAdapterOfHistoryContent;
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

    public HistoryDaoImpl(RoomDatabase database) {
        this.__db = database;
        // INSERT OR REPLACE means a row whose contentId already exists is deleted and the new one
        // is written in its place; this is how insert and insertAll keep the REPLACE conflict
        // strategy.
        this.__insertionAdapterOfHistoryContent = new EntityInsertionAdapter<HistoryContent>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `accessibilityHistory` (`contentId`,`timestamp`,`type`,`content`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, HistoryContent entity) {
                // Placeholders are bound by position, in the column order of createQuery:
                // contentId, timestamp, type, content.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getTimestamp());
                statement.bindLong(3, entity.getType());
                statement.bindString(4, entity.getContent());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM accessibilityHistory WHERE contentId = ?";
            }
        };
        this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM accessibilityHistory WHERE timestamp < ?";
            }
        };
    }

    @Override
    public long insert(HistoryContent historyContent) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The returned value is the SQLite row id of the written row; setTransactionSuccessful
            // must run before endTransaction or the insert is rolled back.
            long id = this.__insertionAdapterOfHistoryContent.insertAndReturnId(historyContent);
            this.__db.setTransactionSuccessful();
            return id;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<HistoryContent> historyContentList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All rows are written in one transaction, so if one insert throws, endTransaction
            // rolls back the rows written before it.
            this.__insertionAdapterOfHistoryContent.insert(historyContentList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        runDelete(this.__preparedStmtOfDeleteById, id);
    }

    @Override
    public void deleteBefore(long time) {
        runDelete(this.__preparedStmtOfDeleteBefore, time);
    }

    private void runDelete(SharedSQLiteStatement shared, long arg) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction starts. The outer
        // finally gives it back even when the delete throws, so the next deleteById or
        // deleteBefore can reuse it.
        SupportSQLiteStatement statement = shared.acquire();
        statement.bindLong(1, arg);
        try {
            this.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            shared.release(statement);
        }
    }

    @Override
    public List<HistoryContent> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM accessibilityHistory ORDER BY timestamp DESC", 0);
        return read(query);
    }

    @Override
    public List<HistoryContent> getPage(int offset, int size) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM accessibilityHistory ORDER BY timestamp DESC LIMIT ? OFFSET ?", 2);
        // LIMIT comes first in the SQL, so size binds to index 1 and offset to index 2; with
        // offset 20 and size 10, the query returns the 21st to 30th newest rows.
        query.bindLong(1, size);
        query.bindLong(2, offset);
        return read(query);
    }

    private List<HistoryContent> read(RoomSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        // The cursor is not copied and has no cancellation signal.
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Each index lookup throws if the column is missing from the result, before any row is
            // read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            List<HistoryContent> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL content becomes an empty string.
                String content = cursor.isNull(contentIndex) ? "" : cursor.getString(contentIndex);
                result.add(new HistoryContent(cursor.getLong(idIndex), cursor.getLong(timestampIndex),
                        cursor.getInt(typeIndex), content));
            }
            return result;
        } finally {
            // The cursor is closed and the query released back to RoomSQLiteQuery's pool even if
            // mapping a row throws.
            cursor.close();
            query.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // The table needs no type converters.
        return Collections.emptyList();
    }
}
