package com.coloros.accessibilityassistant.aikit.runtimeinterface;

import android.content.Context;
import android.os.Bundle;
import kotlin.coroutines.Continuation;

/**
 * Every method ends with a Continuation and returns Object. That is how a Kotlin suspend function
 * looks from Java: the result is either the value or the suspension marker, so Java callers must
 * handle both.
 */
public interface ThemeDataService {
    Object getAllTheme(Context context, Continuation continuation);

    String getCallPackage();

    Object getContentFromAllChannel(Bundle bundle, Continuation continuation);

    Object getLatestStorageDataByConditions(Long time, Integer count, String condition, Continuation continuation);

    Object getStorageData(String key, Continuation continuation);

    Object getThemeByCode(Context context, long code, Continuation continuation);

    Object getThemeVersion(Context context, Continuation continuation);

    Object putStorageData(String key, String value, Continuation continuation);

    Object removeStorageData(String key, Continuation continuation);

    Object updateRecordTime(String key, Long time, Integer count, Continuation continuation);

    Object updateStorageDataForLikeStatus(String key, String value, String likeStatus, Continuation continuation);
}
