package app.summary.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitThemeConfig

/**
 * Access to the kit's theme table, tb_theme_config. [ThemeConfigDaoImpl] is its Room
 * implementation.
 */
@Dao
interface ThemeConfigDao {
    @Query("DELETE FROM tb_theme_config")
    fun deleteAll()

    @Query("SELECT * FROM tb_theme_config ORDER BY id ASC")
    fun getAll(): List<KitThemeConfig>

    /** Swaps the whole table for [configs] in one transaction. */
    @Transaction
    fun replaceAll(configs: List<KitThemeConfig>) {
        deleteAll()
        insertAll(configs)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(configs: List<KitThemeConfig>)

    @Query("SELECT * FROM tb_theme_config WHERE theme_code = :code")
    fun getByCode(code: Long): KitThemeConfig?

    @Query("SELECT version FROM tb_theme_config ORDER BY id ASC LIMIT 1")
    fun getLatestVersion(): String?
}
