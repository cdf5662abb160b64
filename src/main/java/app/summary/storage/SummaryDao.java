/*
 * Declares the storage operations for summary results held as KitStorageEntity records. They cover
 * newest-record lookups by theme code, theme type, scene and origin, inserts, deletes by scene and
 * origin or by age, and updates to the like status and the update time.
 */
package app.summary.storage;

import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitStorageEntity;

public interface SummaryDao {

    /**
     * 根据 主题编码 查询 最新的 抽取结果
     */
    KitStorageEntity findLatestByThemeAndOrigin(Long themeCode, String origin);

    /**
     * Returns the newest result only when theme code, theme type and origin all match, which is
     * narrower than findLatestByThemeAndOrigin, where any theme type matches.
     */
    KitStorageEntity findLatestByThemeType(Long themeCode, Integer themeType, String origin);

    /**
     * 根据场景查询最新的抽取结果
     */
    KitStorageEntity findLatestBySceneAndOrigin(String sceneName, String origin);

    /**
     * 插入新数据
     */
    long insert(KitStorageEntity entity);

    /**
     * 删除：根据场景和来源删除历史
     */
    int deleteBySceneAndOrigin(String sceneName, String origin);

    /**
     * 删除：删除取材多久之前的数据
     */
    int deleteOlderThan(long cutoffTime);

    /**
     * 更新：是否点赞
     */
    void updateLikeStatus(String sessionId, String requestId, String likeStatus);

    /**
     * 更新：更新时间
     */
    void updateTimeByTheme(Long themeCode, Integer themeType, String origin, long updateTime);
}
