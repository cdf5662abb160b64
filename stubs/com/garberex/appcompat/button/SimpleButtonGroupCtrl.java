/*
 * Stand-in for the COUI UI library's button group controller (com.garberex.appcompat.button.SimpleButtonGroupCtrl):
 * the buttons registered with it share one width, the widest one's, after every layout change.
 */
package com.garberex.appcompat.button;

import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class SimpleButtonGroupCtrl {
    private final List<COUIButton> buttons = new ArrayList<>();

    /** Adds [button] to the group; [type] is the library's button style, which keeps its own look. */
    public void registerButton(COUIButton button, int type) {
        if (button != null && !buttons.contains(button)) {
            buttons.add(button);
            button.post(this::alignWidths);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        for (COUIButton button : buttons) {
            button.setMinWidth(0);
        }
        if (!buttons.isEmpty()) {
            buttons.get(0).post(this::alignWidths);
        }
    }

    private void alignWidths() {
        int widest = 0;
        for (COUIButton button : buttons) {
            widest = Math.max(widest, button.getWidth());
        }
        for (COUIButton button : buttons) {
            if (button.getWidth() < widest) {
                button.setMinWidth(widest);
            }
        }
    }
}
