/*
 * Reacts to the choice made in a two-entry media dialog; every action is aimed at the static
 * ChatView.instance.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ChoiceListener;

/**
 * Maps the camera/gallery choice to the activity's picker for ChatView.instance; positive (an
 * image) picks the image pickers, otherwise the video ones.
 */
final class ChoiceDialogListener implements ChoiceListener {
    final ChatView chatView;
    final boolean positive;

    ChoiceDialogListener(ChatView chatView, boolean positive) {
        this.chatView = chatView;
        this.positive = positive;
    }

    @Override
    public final void onChoice(int index, String label) {
        // Index 0 captures new media, index 1 picks existing media, and any other index does
        // nothing.
        if (index == 0) {
            if (positive) {
                DynamicActivity.activityInstance.captureImage(ChatView.instance);
            } else {
                DynamicActivity.activityInstance.requestVideoCapture(ChatView.instance);
            }
        } else if (index == 1) {
            if (positive) {
                DynamicActivity.activityInstance.requestStoragePick(ChatView.instance);
            } else {
                DynamicActivity.activityInstance.requestVideoPick(ChatView.instance);
            }
        }
    }
}
