/*
 * Watches global layout passes to track the soft keyboard for a ChatView. When the visible window
 * frame is shorter than the screen by more than a quarter, the difference is saved as the keyboard
 * height and a relayout is flagged. Once the frame is full height again, the view's layout params
 * are rebuilt from its computed size and margins, unless pendingSave is set. pendingSave is
 * cleared after every pass.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatView chatView;

    KeyboardLayoutListener(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onGlobalLayout() {
        Rect frame = new Rect();
        chatView.inputBox.getWindowVisibleDisplayFrame(frame);
        int visibleHeight = frame.bottom - frame.top;
        if (visibleHeight < DynamicActivity.activityInstance.screenHeight) {
            int screenHeight = DynamicActivity.activityInstance.screenHeight - visibleHeight;
            // Example: a 1920 px screen with 1100 px visible gives 820, which exceeds 480 and is
            // saved; a 200 px gap stays under the quarter and is ignored.
            if (screenHeight > DynamicActivity.activityInstance.screenHeight / 4) {
                ChatView.keyboardHeight = screenHeight;
                ChatView.saveKeyboardHeight();
                chatView.pendingLoad = true;
            }
        } else if (!chatView.pendingSave && chatView.pendingLoad) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    chatView.computeWidth(),
                    chatView.computeHeight() + 0
            );
            lp.setMargins(
                    chatView.absoluteLeft + chatView.getParentOffsetX(),
                    chatView.absoluteTop + chatView.getParentOffsetY(),
                    chatView.rightMarginPx,
                    chatView.bottomMarginPx
            );
            chatView.setLayoutParams(lp);
            chatView.pendingLoad = false;
        }
        chatView.pendingSave = false;
    }
}
