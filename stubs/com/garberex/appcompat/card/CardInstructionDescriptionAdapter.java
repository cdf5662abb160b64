/*
 * Stand-in for the COUI UI library's instruction card pages
 * (com.garberex.appcompat.card.CardInstructionDescriptionAdapter): one page per DisplayInfo, each
 * showing its picture, title and description.
 */
package com.garberex.appcompat.card;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds each page in code as a centred vertical column of picture, bold title and description,
 * filled from the DisplayInfo at that position; pictures and sizes are applied only for
 * ImageDisplayInfo pages.
 */
public class CardInstructionDescriptionAdapter extends BaseCardInstructionAdapter {
    /** What one page shows: a title and a description (subclasses add the picture). */
    public abstract static class DisplayInfo {
        private final String title;
        private final String description;

        protected DisplayInfo(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    /** A page's views. */
    public static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        PageHolder(LinearLayout page, ImageView image, TextView title, TextView description) {
            super(page);
            this.image = image;
            this.title = title;
            this.description = description;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(context);
        page.addView(image, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        page.addView(title);
        TextView description = new TextView(context);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        page.addView(description);
        return new PageHolder(page, image, title, description);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageHolder page = (PageHolder) holder;
        DisplayInfo info = getDisplayInfos().get(position);
        page.title.setText(info.getTitle());
        // An empty or null title is hidden.
        page.title.setVisibility(isEmpty(info.getTitle()) ? View.GONE : View.VISIBLE);
        page.description.setText(info.getDescription());
        if (info instanceof ImageDisplayInfo) {
            ImageDisplayInfo imageInfo = (ImageDisplayInfo) info;
            Integer[] images = imageInfo.getImages();
            // Only the first picture of the array is shown.
            if (images != null && images.length > 0 && images[0] != null) {
                page.image.setImageResource(images[0]);
            }
            ViewGroup.LayoutParams params = page.image.getLayoutParams();
            // A width or height of 0 or less falls back to the picture's own size.
            params.width = imageInfo.getAnimWidth() > 0 ? imageInfo.getAnimWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = imageInfo.getAnimHeight() > 0 ? imageInfo.getAnimHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            page.image.setLayoutParams(params);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
