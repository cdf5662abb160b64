/*
 * Persists KitThemeConfig rows in the tb_theme_config table through a RoomDatabase. The
 * constructor prepares two reusable statements: an insert adapter that binds all eight columns,
 * and a shared DELETE of the whole table. Each write runs inside a transaction that commits only
 * when setTransactionSuccessful is reached before endTransaction, so a thrown exception rolls it
 * back; replaceAll wraps DefaultImpls.replaceAll in one such transaction. Reads acquire a pooled
 * RoomSQLiteQuery and map columns by name into new KitThemeConfig objects, turning SQL NULL
 * strings into Java null. They always close the cursor and release the query in a finally block.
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

import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitThemeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ThemeConfigDaoImpl implements ThemeConfigDao {
   /**
    * Every statement compiles against this database, and every transaction begins on it.
    */
   private final RoomDatabase __db;
   /**
    * Built once per DAO; insert reuses its compiled INSERT for each entity in a list.
    */
   private final EntityInsertionAdapter<KitThemeConfig> __insertionAdapterOfKitThemeConfig;
   /**
    * Compiled once and handed out through acquire and release, so deleteAll does not recompile the
    * DELETE on each call.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

   public ThemeConfigDaoImpl(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfKitThemeConfig = new EntityInsertionAdapter<KitThemeConfig>(database) {
         @Override
         protected String createQuery() {
            // nullif turns an id of 0 into NULL while id 5 binds as 5; OR REPLACE overwrites any
            // existing row that conflicts on a unique key instead of failing.
            return "INSERT OR REPLACE INTO `tb_theme_config` (`id`,`theme_code`,`theme_name`,`theme_icon`,`theme_icon_dark`,`theme_tips_list`,`version`,`ext`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, KitThemeConfig entity) {
            // Placeholders are bound by 1-based position in the column order of the INSERT, with
            // id first.
            statement.bindLong(1, entity.getId());
            statement.bindLong(2, entity.getThemeCode());
            // bindString does not take null, so each nullable string column goes to bindNull
            // instead; the same pattern repeats for columns 4 to 8.
            if (entity.getThemeName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getThemeName());
            }

            if (entity.getThemeIcon() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getThemeIcon());
            }

            if (entity.getThemeIconDark() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getThemeIconDark());
            }

            if (entity.getThemeTipsList() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getThemeTipsList());
            }

            if (entity.getVersion() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getVersion());
            }

            if (entity.getExt() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getExt());
            }

         }
      };
      // acquire hands out the cached compiled statement and release returns it for the next call.
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM tb_theme_config";
         }
      };
   }

   // This DAO needs no type converters.
   public static List getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public void deleteAll() {
      // Room check that rejects this blocking call when it is made from inside a suspending
      // transaction's context.
      this.__db.assertNotSuspendingTransaction();
      // Released in the outer finally, so the statement goes back to the pool even if the
      // transaction or the DELETE throws.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();

      try {
         this.__db.beginTransaction();

         try {
            statement.executeUpdateDelete();
            // Only this mark makes endTransaction commit; an exception from the DELETE skips it
            // and leaves the table unchanged.
            this.__db.setTransactionSuccessful();
         } finally {
            this.__db.endTransaction();
         }
      } finally {
         this.__preparedStmtOfDeleteAll.release(statement);
      }

   }

   @Override
   public List<KitThemeConfig> getAll() {
      // Takes no bind arguments, and rows come back by ascending id: ids stored as 3, 1, 2 read as
      // 1, 2, 3.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tb_theme_config ORDER BY id ASC", 0);
      this.__db.assertNotSuspendingTransaction();
      // false tells DBUtil not to copy the cursor, and null means no cancellation signal.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);
      List<KitThemeConfig> result;

      try {
         // Indexes are resolved by name once, before the loop, so a missing column throws instead
         // of reading the wrong slot.
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int themeCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_code");
         int themeNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_name");
         int themeIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_icon");
         int themeIconDarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_icon_dark");
         int themeTipsListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_tips_list");
         int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         // Pre-sized to the row count; an empty table returns an empty list, never null.
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            // id and theme_code are read as primitives with no isNull check, unlike the six string
            // columns below.
            long id = cursor.getLong(idIndex);
            long themeCode = cursor.getLong(themeCodeIndex);
            String themeName = cursor.isNull(themeNameIndex) ? null : cursor.getString(themeNameIndex);
            String themeIcon = cursor.isNull(themeIconIndex) ? null : cursor.getString(themeIconIndex);
            String themeIconDark = cursor.isNull(themeIconDarkIndex) ? null : cursor.getString(themeIconDarkIndex);
            String themeTipsList = cursor.isNull(themeTipsListIndex) ? null : cursor.getString(themeTipsListIndex);
            String version = cursor.isNull(versionIndex) ? null : cursor.getString(versionIndex);
            String ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            result.add(new KitThemeConfig(id, themeCode, themeName, themeIcon, themeIconDark, themeTipsList, version, ext));
         }
      } finally {
         // The cursor is closed first and the query then returned to Room's pool; both run even if
         // mapping throws.
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public void replaceAll(List<KitThemeConfig> configs) {
      // The delegated call shares this single transaction; if it throws, setTransactionSuccessful
      // is skipped and endTransaction rolls everything back.
      this.__db.beginTransaction();

      try {
         DefaultImpls.replaceAll(this, configs);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void insertAll(List<KitThemeConfig> configs) {
      this.__db.assertNotSuspendingTransaction();
      // All rows go in under one transaction, so a failure on any entity also undoes the ones
      // already inserted by this call.
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfKitThemeConfig.insert(configs);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public KitThemeConfig getByCode(long code) {
      // Takes one bind argument: the code is bound to placeholder 1 on the next line.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tb_theme_config WHERE theme_code = ?", 1);
      query.bindLong(1, code);
      this.__db.assertNotSuspendingTransaction();
      KitThemeConfig config = null;
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int themeCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_code");
         int themeNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_name");
         int themeIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_icon");
         int themeIconDarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_icon_dark");
         int themeTipsListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme_tips_list");
         int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");

         // Only the first matching row is mapped; with several rows for one code the rest are
         // ignored, and with none the method returns null.
         if (cursor.moveToFirst()) {
            long id = cursor.getLong(idIndex);
            long themeCode = cursor.getLong(themeCodeIndex);
            String themeName = cursor.isNull(themeNameIndex) ? null : cursor.getString(themeNameIndex);
            String themeIcon = cursor.isNull(themeIconIndex) ? null : cursor.getString(themeIconIndex);
            String themeIconDark = cursor.isNull(themeIconDarkIndex) ? null : cursor.getString(themeIconDarkIndex);
            String themeTipsList = cursor.isNull(themeTipsListIndex) ? null : cursor.getString(themeTipsListIndex);
            String version = cursor.isNull(versionIndex) ? null : cursor.getString(versionIndex);
            String ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            config = new KitThemeConfig(id, themeCode, themeName, themeIcon, themeIconDark, themeTipsList, version, ext);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return config;
   }

   @Override
   public String getLatestVersion() {
      // Selects the version of the row with the smallest id; LIMIT 1 keeps at most one row.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT version FROM tb_theme_config ORDER BY id ASC LIMIT 1", 0);
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      try {
         // Column 0 is version, the only selected column; null is returned both for an empty table
         // and for a stored NULL version.
         return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
      } finally {
         cursor.close();
         query.release();
      }
   }
}
