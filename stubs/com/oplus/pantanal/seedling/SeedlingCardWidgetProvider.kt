/*
 * Stand-in for the Pantanal card host SDK class
 * com.oplus.pantanal.seedling.SeedlingCardWidgetProvider. It is a ContentProvider, as in the SDK:
 * the host reaches the card provider through call(). Lifecycle methods (onCardCreate, onShow ...)
 * arrive as call(method, serviceInstanceId, extras) and are handed to the lifecycle callbacks;
 * the provider sends card data back through SeedlingTool.
 */
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.lifecycle.ISeedlingCardLifecycle
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject

abstract class SeedlingCardWidgetProvider : ContentProvider(), ISeedlingCardLifecycle {

    companion object {
        const val KEY_SERVICE_INSTANCE_ID = "serviceInstanceId"
        const val KEY_CLIENT_NAME = "clientName"
        const val KEY_OLD_SIZE = "oldSize"
        const val KEY_NEW_SIZE = "newSize"
    }

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        val id = arg ?: extras?.getString(KEY_SERVICE_INSTANCE_ID)
        val card = SeedlingCard(id)
        when (method) {
            "onCardCreate" -> onCardCreate(context, card)
            "onSubscribed" -> onSubscribed(context, card)
            "onUnSubscribed" -> onUnSubscribed(context, card)
            "onShow" -> onShow(context, card)
            "onHide" -> onHide(context, card)
            "onUpdateData" -> onUpdateData(context, card, extras ?: Bundle())
            "onDestroy" -> onDestroy(context, card)
            "onSizeChanged" -> onSizeChanged(
                context, card, extras?.getInt(KEY_OLD_SIZE) ?: 0, extras?.getInt(KEY_NEW_SIZE) ?: 0
            )
            "onCardObserve" -> onCardObserve(
                context, extras?.getString(KEY_CLIENT_NAME) ?: "",
                id?.split(",")?.map { SeedlingCard(it) } ?: emptyList()
            )
            else -> return null
        }
        return Bundle()
    }

    fun updateAllCardData(
        card: SeedlingCard,
        serviceInstanceId: String,
        data: JSONObject?,
        options: SeedlingCardOptions? = null
    ) = SeedlingTool.updateAllCardData(card, serviceInstanceId, data, options)

    fun updateData(card: SeedlingCard, data: JSONObject?, options: SeedlingCardOptions? = null) =
        SeedlingTool.updateData(card, data, options)

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
