/*
 * Stand-in for the Pantanal card host SDK interface
 * com.oplus.pantanal.seedling.lifecycle.ISeedlingCardLifecycle: what the host tells a card
 * provider about its cards.
 */
package com.oplus.pantanal.seedling.lifecycle

import android.content.Context
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard

interface ISeedlingCardLifecycle {
    fun onCardCreate(context: Context, seedlingCard: SeedlingCard)

    fun onCardObserve(context: Context, clientName: String, cards: List<SeedlingCard>)

    fun onSubscribed(context: Context, seedlingCard: SeedlingCard)

    fun onUnSubscribed(context: Context, seedlingCard: SeedlingCard)

    fun onShow(context: Context, seedlingCard: SeedlingCard)

    fun onHide(context: Context, seedlingCard: SeedlingCard)

    fun onUpdateData(context: Context, seedlingCard: SeedlingCard, data: Bundle)

    fun onDestroy(context: Context, seedlingCard: SeedlingCard)

    fun onSizeChanged(context: Context, card: SeedlingCard, oldSize: Int, newSize: Int) {}
}
