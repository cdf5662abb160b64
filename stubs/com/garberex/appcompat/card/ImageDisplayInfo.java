/*
 * Stand-in for the COUI UI library's picture page of the instruction card
 * (com.garberex.appcompat.card.ImageDisplayInfo): pictures (drawable ids), a title and a
 * description, and the size to show the picture at (0: its own size).
 */
package com.garberex.appcompat.card;

public class ImageDisplayInfo extends CardInstructionDescriptionAdapter.DisplayInfo {
    private final Integer[] images;
    private int animWidth;
    private int animHeight;

    public ImageDisplayInfo(Integer[] images, String title, String description) {
        super(title, description);
        this.images = images;
    }

    public Integer[] getImages() {
        return images;
    }

    public int getAnimWidth() {
        return animWidth;
    }

    public void setAnimWidth(int animWidth) {
        this.animWidth = animWidth;
    }

    public int getAnimHeight() {
        return animHeight;
    }

    public void setAnimHeight(int animHeight) {
        this.animHeight = animHeight;
    }
}
