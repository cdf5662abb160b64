/*
 * Stand-in for the COUI UI library's choosable instruction card pages
 * (com.garberex.appcompat.card.CardInstructionSelectorAdapter): the description pages, where a tap
 * on a page marks it as the chosen one.
 */
package com.garberex.appcompat.card;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CardInstructionSelectorAdapter extends CardInstructionDescriptionAdapter {
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int previous = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
        });
    }
}
