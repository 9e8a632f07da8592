package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ChoiceListener;

/**
 * Maps a two-option dialog choice to an activity action on ChatView.instance; positive picks which
 * pair of actions applies.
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
        // Any index other than 0 or 1 does nothing.
        if (index == 0) {
            if (positive) {
                DynamicActivity.activityInstance.setPushId(ChatView.instance);
            } else {
                DynamicActivity.activityInstance.dispatchMessage(ChatView.instance);
            }
        } else if (index == 1) {
            if (positive) {
                DynamicActivity.activityInstance.showLoadingMessage(ChatView.instance);
            } else {
                DynamicActivity.activityInstance.showToast(ChatView.instance);
            }
        }
    }
}
