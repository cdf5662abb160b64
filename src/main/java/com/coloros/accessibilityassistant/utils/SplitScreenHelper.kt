/*
 * Works out which packages sit in each split-screen position and returns them as a
 * ThreePackageInfo. getSplitScreenPackages first refreshes the cached isPocketStudio and
 * isMinimizedPocketStudio flags for the context's display. With both flags clear it places
 * ordinary split windows by their frame corner. Otherwise it reads per-task regions from
 * FlexibleWindowManager and passes them to buildThreePairResult, which orders packages by region
 * centres through orderSplitPair. The flags are object-level state written on each call and read
 * back in buildThreePairResult, so the two update calls must run before any result is built.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.ArrayMap
import android.view.Display
import com.oplus.app.OplusWindowInfo
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.splitscreen.OplusSplitScreenManager

/**
 * 分屏状态检测工具类
 *
 * 通过 [com.oplus.splitscreen.OplusSplitScreenManager] 和
 * [com.oplus.flexiblewindow.FlexibleWindowManager] 获取当前设备是否处于分屏或 PocketStudio 模式，
 * 以及分屏窗口对应的包名，得到ThreePackageInfo
 */
object SplitScreenHelper {

    private const val TAG = "SplitScreenCompat"

    /**
     * Only windows whose windowingMode equals this value count as split panes in the ordinary
     * split-screen branch.
     */
    private const val WINDOWING_MODE_MULTI_WINDOW = 6

    /**
     * OplusSplitScreenManager 实例
     */
    private val managerLazy = lazy { OplusSplitScreenManager.getInstance() }
    /**
     * Default lazy is synchronized, so getInstance runs once, on first use.
     */
    private fun getSplitScreenManager(): OplusSplitScreenManager {
        return managerLazy.value
    }

    /**
     * Result of the last updatePocketStudioState call; a failed query leaves the previous value in
     * place.
     */
    private var isPocketStudio: Boolean = false

    /**
     * Result of the last updateMinimizedPocketStudioState call; a failed query leaves the previous
     * value in place.
     */
    private var isMinimizedPocketStudio: Boolean = false

    /**
     * 遍历窗口列表，获取分屏窗口对应的包名列表
     *
     * @param context 应用上下文，用于获取 displayId
     * @param infos 窗口信息列表，为 null 时获取当前可见窗口
     */
    @JvmStatic
    fun getSplitScreenPackages(context: Context, infos: List<OplusWindowInfo?>?): ThreePackageInfo {
        val actualInfos: List<OplusWindowInfo>
        if (infos == null) {
            // When no window list is passed and none can be read, this returns early with empty
            // names and false, before either flag is refreshed.
            actualInfos = ScreenUtils.getAllVisibleWindows()?.filterNotNull()
                ?: return ThreePackageInfo("", "", "", false, HashMap<String, Rect>()) // 无法获取可见窗口时返回空结果
        } else {
            actualInfos = infos.filterNotNull()
        }

        // context 未必关联有效 display，获取失败时使用默认显示屏的 displayId
        val mDisplayId = runCatching {
            // Reading the display can throw or yield null; both cases fall back to
            // DEFAULT_DISPLAY.
            context.display?.displayId ?: Display.DEFAULT_DISPLAY
        }.getOrDefault(Display.DEFAULT_DISPLAY)

        AppLog.debug(TAG, "getSplitScreenPackages(),PocketStudio displayId:$mDisplayId")
        val topMap = HashMap<String, Rect>()
        // These must run before the branch below and before buildThreePairResult, which copies
        // both flags into its result.
        updatePocketStudioState(context)
        updateMinimizedPocketStudioState(context)
        if (!isPocketStudio && !isMinimizedPocketStudio) {
            if (getSplitScreenManager().isInSplitScreenMode) {
                val splitPackages = actualInfos
                    .filter {
                        // Windows without a componentName are dropped.
                        it.componentName != null && it.windowingMode == WINDOWING_MODE_MULTI_WINDOW
                    }
                for (info in splitPackages) {
                    // A window is skipped only if its package is already mapped and its frame
                    // equals (by Rect value) any frame already stored. A known package with a new
                    // frame overwrites the earlier one.
                    if (topMap.containsKey(info.packageName) && topMap.values.contains(info.mFrame)) {
                        continue
                    }
                    topMap[info.packageName] = info.mFrame
                }
                var bottomPackage = ""
                var topPackage = ""
                var rightDownPackage = ""
                for ((packageName, frame) in topMap) {
                    // A frame whose left and top are both at most 180 becomes the top package; any
                    // other frame becomes both bottom and rightDown. For example, (0,0,1080,1200)
                    // is top and (0,1240,1080,2400) is bottom. If two frames qualify, the last one
                    // in map order wins.
                    if (frame.left <= 180 && frame.top <= 180) {
                        topPackage = packageName
                    } else {
                        bottomPackage = packageName
                        rightDownPackage = packageName
                    }
                }
                AppLog.debug(TAG, "getSplitScreenPackages(),isInSplitScreenMode")
                val threePackageInfo = ThreePackageInfo(
                    topPackage,  // 分屏最上/左边App
                    bottomPackage,  // 分屏最下/右边App
                    rightDownPackage,  // 分屏最右/下边App
                    false,
                    topMap,
                    false,
                    true
                )
                AppLog.debug(TAG, "getSplitScreenPackages(),ThreePair")
                return threePackageInfo
            } else {
                // Not in split mode: empty names and an empty map.
                val threePackageInfo = ThreePackageInfo("", "", "", false, topMap)
                AppLog.debug(TAG, "getSplitScreenPackages(),ThreePair:")
                return threePackageInfo
            }
        } else {
            val splitTaskRegion = FlexibleWindowManager.getInstance()
                .getPocketStudioTaskRegion(mDisplayId)
            AppLog.debug(TAG, "getSplitScreenPackages(),PocketStudio taskIds:${splitTaskRegion}")
            // With no task regions, names are empty but the freshly read flags are still reported.
            if(splitTaskRegion.isNullOrEmpty()){
                val threePackageInfo = ThreePackageInfo(
                    "",
                    "",
                    "",
                    isPocketStudio,
                    topMap,
                    isMinimizedPocketStudio,
                    false
                )
                AppLog.debug(TAG, "getSplitScreenPackages(),ThreePair:")
                return threePackageInfo
            }
            // topMap is still empty here; buildThreePairResult fills it in place, and the caller's
            // map ends up holding every placed package.
            return buildThreePairResult(
                taskRegion = splitTaskRegion,
                infos = actualInfos,
                topPackages = topMap
            )

        }
    }

    /**
     * 更新是否处于 PocketStudio
     *
     * @param context 用于获取 displayId
     */
    @JvmStatic
    private fun updatePocketStudioState(context: Context): Boolean {
        // The outer runCatching catches failures from getInstance or the query itself; the
        // returned value is ignored by getSplitScreenPackages.
        runCatching {
            val displayId = runCatching { context.display?.displayId ?: Display.DEFAULT_DISPLAY }
                .getOrDefault(Display.DEFAULT_DISPLAY)
            isPocketStudio = FlexibleWindowManager.getInstance().isInPocketStudio(displayId)
        }.onFailure {
            AppLog.debug(TAG, "mHasPocketStudio error")
        }
        AppLog.debug(TAG, "mHasPocketStudio :$isPocketStudio")
        return isPocketStudio
    }

    /**
     * 更新 PocketStudio 是否处于最小化状态
     *
     * @param context 用于获取 displayId
     */
    @JvmStatic
    fun updateMinimizedPocketStudioState(context: Context): Boolean {
        // context 未必关联有效 display，获取失败时使用默认显示屏的 displayId
        val mDisplayId = runCatching {
            context.display?.displayId ?: Display.DEFAULT_DISPLAY
        }.getOrDefault(Display.DEFAULT_DISPLAY)
        runCatching {
            isMinimizedPocketStudio =
                FlexibleWindowManager.getInstance().isMinimizedPocketStudio(mDisplayId)
        }.onFailure {
            AppLog.debug(TAG, "isMinimizedPocketStudio error")
        }
        AppLog.debug(TAG, "isMinimizedPocketStudio :$isMinimizedPocketStudio")
        return isMinimizedPocketStudio
    }

    /**
     * 根据 task 与分屏区域结果构建三包名结果。
     *
     * 按 taskId 匹配窗口得到各应用的区域，转换为中心点后按分屏数量（1/2/3）确定各位置的包名。
     */
    private fun buildThreePairResult(
        taskRegion: Map<Int, Rect>,    //分屏区域数据
        infos: List<OplusWindowInfo>,                           //当前屏幕上窗口信息列表
        topPackages: HashMap<String, Rect>,                     //包名与区域的映射
    ): ThreePackageInfo {
        // String keys are used only for the membership test; the Int-keyed taskRegion is still
        // used for lookup below.
        val normalizedTaskRegion = LinkedHashMap<String, Rect>(taskRegion.size)
        for ((k, v) in taskRegion) {
            normalizedTaskRegion[k.toString()] = v
        }

        var isSettingsSplit = false
        val settingsFrame = Rect()
        // Keeps only windows whose taskId has a region.
        val allAppsList = infos.filter{ item ->
            val key = item.taskId.toString()
            normalizedTaskRegion.containsKey(key)
        }
        // 记录 Settings 的区域，后续排除与其区域完全相同的其他应用
        for (item in allAppsList) {
            // The first window seen for a package fixes its rect; later windows of the same
            // package are ignored. The task region is used when present, otherwise the window
            // frame.
            if (!topPackages.containsKey(item.packageName)) {
                val rect = taskRegion[item.taskId] ?: item.mFrame
                topPackages[item.packageName] = rect
                if (item.packageName == "com.android.settings") {
                    settingsFrame.set(rect)
                    isSettingsSplit = true
                }
            }
        }

        val centerPoints = ArrayMap<String, Point>()
        val iterator = topPackages.entries.iterator()
        while (iterator.hasNext()) {
            val mResult = iterator.next()
            // Any other package with exactly the Settings rect is removed from topPackages itself,
            // not only from the centre list. It therefore also vanishes from the returned map.
            if (isSettingsSplit && mResult.key != "com.android.settings" && isSameRect(
                    settingsFrame,
                    mResult.value
                )
            ) {
                AppLog.debug(TAG, "getSplitScreenPackages(), exclude setting other split:$mResult.key")
                iterator.remove()
                continue
            }
            centerPoints[mResult.key] = Point(mResult.value.centerX(), mResult.value.centerY())
        }

        // Pair order follows the ArrayMap's iteration order, not window order, and the size cases
        // below depend on that order.
        val mResultPair = centerPoints.toList()
        val leftTopPackage: String
        val rightDownPackage: String
        val mLeftDownPackage: String

        // Sizes 0 and 4 or more give empty names. Size 2 uses the second package for both the
        // second and third slots.
        when (mResultPair.size) {
            1 -> {
                leftTopPackage = mResultPair[0].first
                rightDownPackage = ""
                mLeftDownPackage = ""
                AppLog.debug(TAG, "getSplitScreenPackages(),PocketStudio wait:")
            }
            2 -> {
                val scrResult = orderSplitPair(mResultPair[0], mResultPair[1])
                leftTopPackage = scrResult.first
                rightDownPackage = scrResult.second
                mLeftDownPackage = scrResult.second
                AppLog.debug(TAG, "getSplitScreenPackages(),PocketStudio two split")
            }
            3-> {
                // 与第一个区域横坐标或纵坐标相同的两个区域为上下或左右关系，剩下的区域作为第三个窗口
                when {
                    // For example, centres A(300,1200), B(900,600) and C(900,1800): A shares no
                    // coordinate with B or C, so the else case orders B and C by y. The result is
                    // B leftTop, C rightDown and A third.
                    mResultPair[0].second.x == mResultPair[1].second.x || mResultPair[0].second.y == mResultPair[1].second.y -> {
                        val leftTopResult = orderSplitPair(mResultPair[0], mResultPair[1])
                        leftTopPackage = leftTopResult.first
                        rightDownPackage = leftTopResult.second
                        mLeftDownPackage = mResultPair[2].first
                        AppLog.debug(TAG, "getSplitScreenPackages(),PocketStudio three split 1")
                    }
                    mResultPair[0].second.x == mResultPair[2].second.x || mResultPair[0].second.y == mResultPair[2].second.y -> {
                        val leftTopResult = orderSplitPair(mResultPair[0], mResultPair[2])
                        leftTopPackage = leftTopResult.first
                        rightDownPackage = leftTopResult.second
                        mLeftDownPackage = mResultPair[1].first
                        AppLog.debug(TAG, "getSplitScreenPackages(),PocketStudio three split 2")
                    }
                    else -> {
                        val rightAndDownResult = orderSplitPair(mResultPair[1], mResultPair[2])
                        leftTopPackage = rightAndDownResult.first
                        rightDownPackage = rightAndDownResult.second
                        mLeftDownPackage = mResultPair[0].first
                        AppLog.debug(TAG, "getSplitScreenPackages(),PocketStudio three split 3")
                    }
                }

            }
            else -> {
                leftTopPackage = ""
                rightDownPackage = ""
                mLeftDownPackage = ""
            }
        }

        // Carries the current flags and the trimmed topPackages map.
        val packages = ThreePackageInfo(
            leftTopPackage,  // 左/上分屏App
            rightDownPackage,  // 右/下分屏App
            mLeftDownPackage, // 第三个分屏App
            isPocketStudio,
            topPackages,
            isMinimizedPocketStudio
        )
        AppLog.debug(TAG, "getSplitScreenPackages(),ThreePair:")
        return packages
    }

    /**
     * 归一化两个分屏坐标，按“左/上在前，右/下在后”返回。
     *
     * 当两个点横坐标相同或纵坐标相同，说明是上下或左右关系，单独再比较一次确保左/上在前，右/下在后；
     * 否则返回两个空包名。
     */
    private fun orderSplitPair(
        first: Pair<String, Point>,
        second: Pair<String, Point>
    ): Pair<String, String> {
        var leftTopPackage = ""
        var rightDownPackage = ""

        // Equal x orders by y and equal y orders by x, smaller first; ties keep first before
        // second. If neither coordinate matches, both names stay empty. For example, (540,600) and
        // (540,1800) give first then second.
        when {
            (first.second.x == second.second.x) -> {
                if (first.second.y > second.second.y) {
                    leftTopPackage = second.first
                    rightDownPackage = first.first
                } else {
                    leftTopPackage = first.first
                    rightDownPackage = second.first
                }
                AppLog.debug(
                    TAG,
                    "getSplitScreenPackages(),PocketStudio u/d:$leftTopPackage$rightDownPackage"
                )
            }
            (first.second.y == second.second.y) -> {
                if (first.second.x > second.second.x) {
                    leftTopPackage = second.first
                    rightDownPackage = first.first
                } else {
                    leftTopPackage = first.first
                    rightDownPackage = second.first
                }
                AppLog.debug(
                    TAG,
                    "getSplitScreenPackages(),PocketStudio l/r:$leftTopPackage$rightDownPackage"
                )
            }
        }
        return leftTopPackage to rightDownPackage
    }

    /**
     * 判断两个区域是否完整相同（四个边界都相等）。
     */
    private fun isSameRect(first: Rect, second: Rect): Boolean {
        // Compares all four edges, so rects that overlap but differ by one pixel are not the same.
        return second.left == first.left && second.top == first.top && second.right == first.right && second.bottom == first.bottom
    }
}
