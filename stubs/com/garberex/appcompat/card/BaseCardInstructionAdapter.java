/*
 * Stand-in for the COUI UI library's base of the instruction card's page adapters
 * (com.garberex.appcompat.card.BaseCardInstructionAdapter): one page per DisplayInfo it holds.
 */
package com.garberex.appcompat.card;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardInstructionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<CardInstructionDescriptionAdapter.DisplayInfo> displayInfos = new ArrayList<>();

    /** Replaces the pages with one per [infos] entry. */
    public void updateDisplayInfos(List<? extends CardInstructionDescriptionAdapter.DisplayInfo> infos) {
        displayInfos.clear();
        if (infos != null) {
            displayInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public List<CardInstructionDescriptionAdapter.DisplayInfo> getDisplayInfos() {
        return displayInfos;
    }

    @Override
    public int getItemCount() {
        return displayInfos.size();
    }
}
