/*
 * Implements SummaryDao on a Room database, reading and writing the tb_summary_entity table
 * through hand-written SQL. The three finders each take a pooled query, bind their arguments and
 * read at most one row, ordered by update_time descending. They map that row's 17 columns into a
 * KitStorageEntity, or return null when nothing matches. Inserts, deletes and updates each reuse a
 * statement set up in the constructor, run it inside its own transaction and then hand it back.
 * Nullable keys are bound as SQL NULL, and NULL compared with '=' is never true, so a null key
 * matches no rows.
 */
package app.summary.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitStorageEntity;

import java.util.Collections;
import java.util.List;


/**
 * Holds no mutable state beyond the database handle and the statement helpers created once at
 * construction. The SQL text, the column names and the fixed bind positions must stay in step with
 * the tb_summary_entity schema, because every finder resolves columns by name and every write
 * binds by position.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SummaryDaoImpl implements SummaryDao {
    // Source of every query, transaction and compiled statement used here; all helper objects
    // below are built against it.
    private final RoomDatabase database;

    // Raw-typed adapter that binds all 17 entity fields into the INSERT OR REPLACE statement
    // defined in the constructor; only insert uses it.
    private final EntityInsertionAdapter insertAdapter;

    // Reused DELETE keyed by scene_name and origin, acquired and released by
    // deleteBySceneAndOrigin.
    private final SharedSQLiteStatement deleteBySceneStatement;

    // Reused DELETE of rows whose update_time is below a cutoff, acquired and released by
    // deleteOlderThan.
    private final SharedSQLiteStatement deleteOlderThanStatement;

    // Reused UPDATE of like_status for one session_id and request_id pair, acquired and released
    // by updateLikeStatus.
    private final SharedSQLiteStatement updateLikeStatusStatement;

    // Reused UPDATE of update_time for the rows matching a theme code, theme type and origin,
    // acquired and released by updateTimeByTheme.
    private final SharedSQLiteStatement updateTimeStatement;

    // Builds the insert adapter and the four shared statements up front. Their createQuery text is
    // compiled when a statement is first acquired, so a broken SQL string only surfaces the first
    // time its method runs.
    public SummaryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<KitStorageEntity>(database) {
            @Override
            protected String createQuery() {
                // The order of the column list fixes the placeholder positions 1 to 17 that bind()
                // fills, so adding or reordering a column means changing both places. With OR
                // REPLACE, a row that collides on a unique or primary key is deleted and the new
                // one is stored, rather than the insert failing.
                return
                        "INSERT OR REPLACE INTO `tb_summary_entity` (`scene_name`,`session_id`,`request_id`,`origin`,`title`,`theme_code`,`theme_type`,`summary`,`entity_combine`,`reference`,`errorCode`,`errorMsg`,`start_time`,`update_time`,`like_status`,`summary_language`,`extend`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Maps each entity getter to its placeholder, binding SQL NULL for a null value and
            // otherwise a string or a long. All 17 positions are bound on every call, so no value
            // from a previously inserted entity survives in the reused statement.
            @Override
            protected void bind(SupportSQLiteStatement statement, KitStorageEntity entity) {
                if (entity.getSceneName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getSceneName());
                }
                if (entity.getSessionId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSessionId());
                }
                if (entity.getRequestId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getRequestId());
                }
                if (entity.getOrigin() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getOrigin());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTitle());
                }
                // theme_code is a Long bound with bindLong. theme_type below is an Integer,
                // widened to long by the same call.
                if (entity.getThemeCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getThemeCode());
                }
                if (entity.getThemeType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.getThemeType());
                }
                if (entity.getSummary() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getSummary());
                }
                if (entity.getEntityCombine() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getEntityCombine());
                }
                if (entity.getReference() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getReference());
                }
                if (entity.getErrorCode() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getErrorCode());
                }
                if (entity.getErrorMsg() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getErrorMsg());
                }
                // start_time and update_time are bound as longs. update_time drives newest-first
                // ordering in the finders and the cutoff in deleteOlderThan. A null update_time
                // therefore sorts after timed rows in a descending order and never satisfies the
                // '<' in the age delete.
                if (entity.getStartTime() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getStartTime());
                }
                if (entity.getUpdateTime() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getUpdateTime());
                }
                if (entity.getLikeStatus() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getLikeStatus());
                }
                if (entity.getSummaryLanguage() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getSummaryLanguage());
                }
                if (entity.getExtend() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getExtend());
                }
            }
        };
        // The placeholders run like_status first, then session_id and request_id. That is why
        // updateLikeStatus binds its third parameter at index 1.
        this.updateLikeStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query =
                        "UPDATE tb_summary_entity SET like_status = ? WHERE session_id = ? AND request_id = ?";
                return _query;
            }
        };
        // Removes every row of a scene and origin pair, not only the newest one that
        // findLatestBySceneAndOrigin would return.
        this.deleteBySceneStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM tb_summary_entity WHERE scene_name = ? AND origin = ?";
                return _query;
            }
        };
        // Uses a strict less-than, so a row whose update_time equals the cutoff survives and a
        // NULL update_time is never matched.
        this.deleteOlderThanStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM tb_summary_entity WHERE update_time < ?";
                return _query;
            }
        };
        this.updateTimeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The newlines and spaces inside the text are plain SQL whitespace. The
                // placeholders run update_time, theme_code, theme_type, origin, which is the bind
                // order updateTimeByTheme follows.
                String _query =
                        "UPDATE tb_summary_entity \n            SET update_time = ? \n            WHERE theme_code = ? \n            AND theme_type = ? \n            AND origin = ?";
                return _query;
            }
        };
    }

    // Reports that this DAO needs no type converters; every column maps directly to String, Long
    // or Integer.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    // Returns the row with the largest update_time among rows with this theme_code and origin,
    // whatever their theme_type, or null if there are none. Example: rows (theme 7, origin "a",
    // update_time 100) and (theme 7, origin "a", update_time 250) yield the 250 row. Rows tied on
    // update_time come back in no defined order.
    @Override
    public KitStorageEntity findLatestByThemeAndOrigin(Long themeCode, String origin) {
        final String _sql =
                "SELECT * FROM tb_summary_entity \n                WHERE theme_code = ? \n                AND origin = ? \n                ORDER BY update_time\n                DESC LIMIT 1";
        // Takes a pooled query object sized for two arguments. It is released in the finally block
        // below so the pool can hand it out again, and it must not be touched after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null themeCode is bound as NULL, and theme_code = NULL is never true, so the method
        // then returns null.
        if (themeCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, themeCode);
        }
        _argIndex = 2;
        if (origin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, origin);
        }
        // Room's guard against running this blocking query inside a suspending transaction,
        // checked before the query is issued.
        database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and with no cancellation signal. The cursor
        // stays open until the finally block closes it.
        final Cursor _cursor =
                DBUtil.query(database, _statement, false, null);
        try {
            // Columns are found by name rather than by position, so the table's column order does
            // not matter. A renamed or missing column makes getColumnIndexOrThrow throw before any
            // row is read.
            final int _cursorIndexOfSceneName =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "scene_name");
            final int _cursorIndexOfSessionId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfRequestId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
            final int _cursorIndexOfOrigin =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
            final int _cursorIndexOfTitle =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfThemeCode =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "theme_code");
            final int _cursorIndexOfThemeType =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "theme_type");
            final int _cursorIndexOfSummary =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfEntityCombine =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "entity_combine");
            final int _cursorIndexOfReference =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
            final int _cursorIndexOfErrorCode =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
            final int _cursorIndexOfErrorMsg =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
            final int _cursorIndexOfStartTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfUpdateTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfLikeStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "like_status");
            final int _cursorIndexOfSummaryLanguage =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "summary_language");
            final int _cursorIndexOfExtend =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            final KitStorageEntity _result;
            // Only the first row is read. LIMIT 1 already caps the result at one row, and an empty
            // cursor makes moveToFirst return false.
            if (_cursor.moveToFirst()) {
                final String _tmpSceneName;
                // Each column is checked with isNull before its getter, so a SQL NULL becomes a
                // Java null in the entity.
                if (_cursor.isNull(_cursorIndexOfSceneName)) {
                    _tmpSceneName = null;
                } else {
                    _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
                }
                final String _tmpSessionId;
                if (_cursor.isNull(_cursorIndexOfSessionId)) {
                    _tmpSessionId = null;
                } else {
                    _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                }
                final String _tmpRequestId;
                if (_cursor.isNull(_cursorIndexOfRequestId)) {
                    _tmpRequestId = null;
                } else {
                    _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
                }
                final String _tmpOrigin;
                if (_cursor.isNull(_cursorIndexOfOrigin)) {
                    _tmpOrigin = null;
                } else {
                    _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                // The isNull check matters most for numeric columns, since getLong alone would not
                // tell NULL apart from 0.
                final Long _tmpThemeCode;
                if (_cursor.isNull(_cursorIndexOfThemeCode)) {
                    _tmpThemeCode = null;
                } else {
                    _tmpThemeCode = _cursor.getLong(_cursorIndexOfThemeCode);
                }
                // theme_type is read with getInt into an Integer, mirroring the Integer that
                // insert binds with bindLong.
                final Integer _tmpThemeType;
                if (_cursor.isNull(_cursorIndexOfThemeType)) {
                    _tmpThemeType = null;
                } else {
                    _tmpThemeType = _cursor.getInt(_cursorIndexOfThemeType);
                }
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                final String _tmpEntityCombine;
                if (_cursor.isNull(_cursorIndexOfEntityCombine)) {
                    _tmpEntityCombine = null;
                } else {
                    _tmpEntityCombine = _cursor.getString(_cursorIndexOfEntityCombine);
                }
                final String _tmpReference;
                if (_cursor.isNull(_cursorIndexOfReference)) {
                    _tmpReference = null;
                } else {
                    _tmpReference = _cursor.getString(_cursorIndexOfReference);
                }
                final String _tmpErrorCode;
                if (_cursor.isNull(_cursorIndexOfErrorCode)) {
                    _tmpErrorCode = null;
                } else {
                    _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                }
                final String _tmpErrorMsg;
                if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
                    _tmpErrorMsg = null;
                } else {
                    _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpUpdateTime;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmpUpdateTime = null;
                } else {
                    _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                final String _tmpLikeStatus;
                if (_cursor.isNull(_cursorIndexOfLikeStatus)) {
                    _tmpLikeStatus = null;
                } else {
                    _tmpLikeStatus = _cursor.getString(_cursorIndexOfLikeStatus);
                }
                final String _tmpSummaryLanguage;
                if (_cursor.isNull(_cursorIndexOfSummaryLanguage)) {
                    _tmpSummaryLanguage = null;
                } else {
                    _tmpSummaryLanguage = _cursor.getString(_cursorIndexOfSummaryLanguage);
                }
                final String _tmpExtend;
                if (_cursor.isNull(_cursorIndexOfExtend)) {
                    _tmpExtend = null;
                } else {
                    _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
                }
                // The argument order must match the entity's constructor. Swapping two String
                // arguments still compiles but puts values into the wrong fields.
                _result = new KitStorageEntity(_tmpSceneName, _tmpSessionId, _tmpRequestId, _tmpOrigin,
                        _tmpTitle, _tmpThemeCode, _tmpThemeType, _tmpSummary, _tmpEntityCombine, _tmpReference,
                        _tmpErrorCode, _tmpErrorMsg, _tmpStartTime, _tmpUpdateTime, _tmpLikeStatus, _tmpSummaryLanguage, _tmpExtend);
            } else {
                // When no row matches, callers get null rather than an exception.
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and then releasing the pooled query both happen even when mapping
            // throws, so neither is left open or checked out.
            _cursor.close();
            _statement.release();
        }
    }

    // Uses the same row mapping as findLatestByThemeAndOrigin but is keyed by scene_name and
    // origin. updateTimeByTheme rewrites update_time, so it can change which row of a scene wins
    // here.
    @Override
    public KitStorageEntity findLatestBySceneAndOrigin(String sceneName, String origin) {
        // Follows the same ORDER BY update_time DESC LIMIT 1 rule, so rows with NULL update_time
        // come last and ties are returned in no defined order.
        final String _sql =
                "SELECT * FROM tb_summary_entity WHERE scene_name = ? AND origin = ? ORDER BY update_time DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sceneName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sceneName);
        }
        _argIndex = 2;
        if (origin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, origin);
        }
        // The same Room blocking-call guard as in the other finders, run after both arguments are
        // bound.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(database, _statement, false, null);
        try {
            // The column-index and null-check blocks are repeated in each finder, so a schema
            // change has to be applied to all three.
            final int _cursorIndexOfSceneName =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "scene_name");
            final int _cursorIndexOfSessionId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfRequestId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
            final int _cursorIndexOfOrigin =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
            final int _cursorIndexOfTitle =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfThemeCode =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "theme_code");
            final int _cursorIndexOfThemeType =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "theme_type");
            final int _cursorIndexOfSummary =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfEntityCombine =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "entity_combine");
            final int _cursorIndexOfReference =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
            final int _cursorIndexOfErrorCode =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
            final int _cursorIndexOfErrorMsg =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
            final int _cursorIndexOfStartTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfUpdateTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfLikeStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "like_status");
            final int _cursorIndexOfSummaryLanguage =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "summary_language");
            final int _cursorIndexOfExtend =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            final KitStorageEntity _result;
            // Reads only the newest matching row; an empty result skips straight to the null
            // branch.
            if (_cursor.moveToFirst()) {
                final String _tmpSceneName;
                if (_cursor.isNull(_cursorIndexOfSceneName)) {
                    _tmpSceneName = null;
                } else {
                    _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
                }
                final String _tmpSessionId;
                if (_cursor.isNull(_cursorIndexOfSessionId)) {
                    _tmpSessionId = null;
                } else {
                    _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                }
                final String _tmpRequestId;
                if (_cursor.isNull(_cursorIndexOfRequestId)) {
                    _tmpRequestId = null;
                } else {
                    _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
                }
                final String _tmpOrigin;
                if (_cursor.isNull(_cursorIndexOfOrigin)) {
                    _tmpOrigin = null;
                } else {
                    _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final Long _tmpThemeCode;
                if (_cursor.isNull(_cursorIndexOfThemeCode)) {
                    _tmpThemeCode = null;
                } else {
                    _tmpThemeCode = _cursor.getLong(_cursorIndexOfThemeCode);
                }
                final Integer _tmpThemeType;
                if (_cursor.isNull(_cursorIndexOfThemeType)) {
                    _tmpThemeType = null;
                } else {
                    _tmpThemeType = _cursor.getInt(_cursorIndexOfThemeType);
                }
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                final String _tmpEntityCombine;
                if (_cursor.isNull(_cursorIndexOfEntityCombine)) {
                    _tmpEntityCombine = null;
                } else {
                    _tmpEntityCombine = _cursor.getString(_cursorIndexOfEntityCombine);
                }
                final String _tmpReference;
                if (_cursor.isNull(_cursorIndexOfReference)) {
                    _tmpReference = null;
                } else {
                    _tmpReference = _cursor.getString(_cursorIndexOfReference);
                }
                final String _tmpErrorCode;
                if (_cursor.isNull(_cursorIndexOfErrorCode)) {
                    _tmpErrorCode = null;
                } else {
                    _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                }
                final String _tmpErrorMsg;
                if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
                    _tmpErrorMsg = null;
                } else {
                    _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpUpdateTime;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmpUpdateTime = null;
                } else {
                    _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                final String _tmpLikeStatus;
                if (_cursor.isNull(_cursorIndexOfLikeStatus)) {
                    _tmpLikeStatus = null;
                } else {
                    _tmpLikeStatus = _cursor.getString(_cursorIndexOfLikeStatus);
                }
                final String _tmpSummaryLanguage;
                if (_cursor.isNull(_cursorIndexOfSummaryLanguage)) {
                    _tmpSummaryLanguage = null;
                } else {
                    _tmpSummaryLanguage = _cursor.getString(_cursorIndexOfSummaryLanguage);
                }
                final String _tmpExtend;
                if (_cursor.isNull(_cursorIndexOfExtend)) {
                    _tmpExtend = null;
                } else {
                    _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
                }
                // Builds the entity from the same 17 values, in the same order as the other
                // finders.
                _result = new KitStorageEntity(_tmpSceneName, _tmpSessionId, _tmpRequestId, _tmpOrigin,
                        _tmpTitle, _tmpThemeCode, _tmpThemeType, _tmpSummary, _tmpEntityCombine, _tmpReference,
                        _tmpErrorCode, _tmpErrorMsg, _tmpStartTime, _tmpUpdateTime, _tmpLikeStatus, _tmpSummaryLanguage, _tmpExtend);
            } else {
                // No row for this scene and origin, or a null argument, gives null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Deletes every row whose update_time is strictly below cutoffTime and returns how many were
    // removed. Example: with rows at 900, 1000 and 1100 and a cutoff of 1000, only the 900 row is
    // deleted and 1 is returned. The unit of cutoffTime must match whatever writers store in
    // update_time, because nothing here converts it.
    @Override
    public int deleteOlderThan(long cutoffTime) {
        database.assertNotSuspendingTransaction();
        // Borrows the shared compiled DELETE, which the outer finally hands back once execution
        // finishes or fails.
        final SupportSQLiteStatement _stmt = deleteOlderThanStatement.acquire();
        int _argIndex = 1;
        // cutoffTime is a primitive long, so unlike the other write methods there is no null
        // branch.
        _stmt.bindLong(_argIndex, cutoffTime);
        try {
            // The single statement runs in its own transaction. If executeUpdateDelete throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the work back.
            database.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows changed, and that number is the
                // method's result.
                final int _result = _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return _result;
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran. Android SQLite
                // transactions nest, so when a caller already holds a transaction, that outer
                // transaction decides the final commit.
                database.endTransaction();
            }
        } finally {
            deleteOlderThanStatement.release(_stmt);
        }
    }

    // Sets update_time on every row matching this theme_code, theme_type and origin, which moves
    // those rows to the front for the newest-first finders. A null key changes nothing, and that
    // goes unnoticed because the row count is discarded.
    @Override
    public void updateTimeByTheme(Long themeCode, Integer themeType, String origin,
                                  long updateTime) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateTimeStatement.acquire();
        int _argIndex = 1;
        // Index 1 carries the SET value. The WHERE keys follow at indexes 2 to 4 in SQL order, not
        // in parameter order.
        _stmt.bindLong(_argIndex, updateTime);
        _argIndex = 2;
        if (themeCode == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, themeCode);
        }
        _argIndex = 3;
        if (themeType == null) {
            _stmt.bindNull(_argIndex);
        } else {
            // The Integer theme type is widened to long for binding, the same way insert stores
            // it.
            _stmt.bindLong(_argIndex, themeType);
        }
        _argIndex = 4;
        if (origin == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, origin);
        }
        try {
            database.beginTransaction();
            try {
                // The row count from executeUpdateDelete is ignored, so callers cannot tell
                // whether any row matched.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Handing the statement back lets the next updateTimeByTheme call reuse the compiled
            // SQL.
            updateTimeStatement.release(_stmt);
        }
    }

    // Writes one entity with INSERT OR REPLACE inside a transaction and returns SQLite's row id
    // for the stored row. On a key collision the older row is deleted rather than merged, so
    // fields such as like_status come only from the entity passed in.
    @Override
    public long insert(KitStorageEntity entity) {
        database.assertNotSuspendingTransaction();
        // Unlike the statement-based writes, the insert adapter manages its own statement, so only
        // the transaction is handled here.
        database.beginTransaction();
        try {
            // insertAndReturnId fills all 17 placeholders through bind() and executes the insert.
            long _result = insertAdapter.insertAndReturnId(entity);
            // The transaction is marked successful only after the insert returns. If the insert
            // throws, the endTransaction below rolls it back.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both paths and commits or rolls back depending on whether
            // setTransactionSuccessful was reached.
            database.endTransaction();
        }
    }

    // The narrowest newest-row lookup: theme_code, theme_type and origin must all match. Example:
    // given rows (7, type 1, "a", 300) and (7, type 2, "a", 500), a request for type 1 returns the
    // 300 row, whereas findLatestByThemeAndOrigin(7, "a") returns the 500 row.
    @Override
    public KitStorageEntity findLatestByThemeType(Long themeCode, Integer themeType,
                                                  String origin) {
        final String _sql =
                "SELECT * FROM tb_summary_entity \n                WHERE theme_code = ? \n                AND theme_type = ? \n                AND origin = ? \n                ORDER BY update_time\n                DESC LIMIT 1";
        // The pooled query is sized for the three placeholders, which are bound in SQL order at
        // indexes 1 to 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (themeCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, themeCode);
        }
        _argIndex = 2;
        if (themeType == null) {
            _statement.bindNull(_argIndex);
        } else {
            // themeType is bound as a long, matching how insert stores theme_type.
            _statement.bindLong(_argIndex, themeType);
        }
        _argIndex = 3;
        if (origin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, origin);
        }
        // The same Room blocking-call guard, run before the cursor is opened.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfSceneName =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "scene_name");
            final int _cursorIndexOfSessionId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfRequestId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
            final int _cursorIndexOfOrigin =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
            final int _cursorIndexOfTitle =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfThemeCode =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "theme_code");
            final int _cursorIndexOfThemeType =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "theme_type");
            final int _cursorIndexOfSummary =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfEntityCombine =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "entity_combine");
            final int _cursorIndexOfReference =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
            final int _cursorIndexOfErrorCode =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
            final int _cursorIndexOfErrorMsg =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
            final int _cursorIndexOfStartTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfUpdateTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfLikeStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "like_status");
            final int _cursorIndexOfSummaryLanguage =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "summary_language");
            final int _cursorIndexOfExtend =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            final KitStorageEntity _result;
            // Reads only the newest row that matches all three keys.
            if (_cursor.moveToFirst()) {
                final String _tmpSceneName;
                if (_cursor.isNull(_cursorIndexOfSceneName)) {
                    _tmpSceneName = null;
                } else {
                    _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
                }
                final String _tmpSessionId;
                if (_cursor.isNull(_cursorIndexOfSessionId)) {
                    _tmpSessionId = null;
                } else {
                    _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                }
                final String _tmpRequestId;
                if (_cursor.isNull(_cursorIndexOfRequestId)) {
                    _tmpRequestId = null;
                } else {
                    _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
                }
                final String _tmpOrigin;
                if (_cursor.isNull(_cursorIndexOfOrigin)) {
                    _tmpOrigin = null;
                } else {
                    _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final Long _tmpThemeCode;
                if (_cursor.isNull(_cursorIndexOfThemeCode)) {
                    _tmpThemeCode = null;
                } else {
                    _tmpThemeCode = _cursor.getLong(_cursorIndexOfThemeCode);
                }
                final Integer _tmpThemeType;
                if (_cursor.isNull(_cursorIndexOfThemeType)) {
                    _tmpThemeType = null;
                } else {
                    _tmpThemeType = _cursor.getInt(_cursorIndexOfThemeType);
                }
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                final String _tmpEntityCombine;
                if (_cursor.isNull(_cursorIndexOfEntityCombine)) {
                    _tmpEntityCombine = null;
                } else {
                    _tmpEntityCombine = _cursor.getString(_cursorIndexOfEntityCombine);
                }
                final String _tmpReference;
                if (_cursor.isNull(_cursorIndexOfReference)) {
                    _tmpReference = null;
                } else {
                    _tmpReference = _cursor.getString(_cursorIndexOfReference);
                }
                final String _tmpErrorCode;
                if (_cursor.isNull(_cursorIndexOfErrorCode)) {
                    _tmpErrorCode = null;
                } else {
                    _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                }
                final String _tmpErrorMsg;
                if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
                    _tmpErrorMsg = null;
                } else {
                    _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpUpdateTime;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmpUpdateTime = null;
                } else {
                    _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                final String _tmpLikeStatus;
                if (_cursor.isNull(_cursorIndexOfLikeStatus)) {
                    _tmpLikeStatus = null;
                } else {
                    _tmpLikeStatus = _cursor.getString(_cursorIndexOfLikeStatus);
                }
                final String _tmpSummaryLanguage;
                if (_cursor.isNull(_cursorIndexOfSummaryLanguage)) {
                    _tmpSummaryLanguage = null;
                } else {
                    _tmpSummaryLanguage = _cursor.getString(_cursorIndexOfSummaryLanguage);
                }
                final String _tmpExtend;
                if (_cursor.isNull(_cursorIndexOfExtend)) {
                    _tmpExtend = null;
                } else {
                    _tmpExtend = _cursor.getString(_cursorIndexOfExtend);
                }
                _result = new KitStorageEntity(_tmpSceneName, _tmpSessionId, _tmpRequestId, _tmpOrigin,
                        _tmpTitle, _tmpThemeCode, _tmpThemeType, _tmpSummary, _tmpEntityCombine, _tmpReference,
                        _tmpErrorCode, _tmpErrorMsg, _tmpStartTime, _tmpUpdateTime, _tmpLikeStatus, _tmpSummaryLanguage, _tmpExtend);
            } else {
                // No row matches the full key, or one of the keys was null.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on every exit path.
            _cursor.close();
            _statement.release();
        }
    }

    // Sets like_status on the rows with this session_id and request_id pair. The value is stored
    // as given with no check of allowed values, and a null likeStatus writes NULL. A null
    // sessionId or requestId matches no row.
    @Override
    public void updateLikeStatus(String sessionId, String requestId, String likeStatus) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateLikeStatusStatement.acquire();
        // Index 1 is like_status because the SET placeholder comes first in the UPDATE text.
        int _argIndex = 1;
        if (likeStatus == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, likeStatus);
        }
        _argIndex = 2;
        if (sessionId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sessionId);
        }
        _argIndex = 3;
        if (requestId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, requestId);
        }
        try {
            database.beginTransaction();
            try {
                // The affected-row count is dropped, so an unknown session and request pair
                // silently changes nothing.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Handing the statement back lets the next updateLikeStatus call reuse the compiled
            // SQL.
            updateLikeStatusStatement.release(_stmt);
        }
    }

    // Removes all rows for a scene and origin and returns the count. For example, it returns 3
    // when three history rows share that pair, and 0 when none match or either argument is null.
    @Override
    public int deleteBySceneAndOrigin(String sceneName, String origin) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteBySceneStatement.acquire();
        int _argIndex = 1;
        // A null scene is bound as NULL, so scene_name = NULL matches nothing and the delete
        // removes no rows.
        if (sceneName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sceneName);
        }
        _argIndex = 2;
        if (origin == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, origin);
        }
        try {
            // The same transaction pattern as the other writes: the delete commits only if
            // executeUpdateDelete completes.
            database.beginTransaction();
            try {
                // The number of deleted rows becomes the return value once the transaction is
                // marked successful.
                final int _result = _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return _result;
            } finally {
                database.endTransaction();
            }
        } finally {
            // Releases the shared DELETE after the transaction ends, whether it committed or
            // rolled back.
            deleteBySceneStatement.release(_stmt);
        }
    }
}
