/*
 * Acts on the entry chosen from a per-message menu for one chat row. The message at position in
 * chatView's adapter is deleted for index 0, becomes the pending message for index 1, or has its
 * text copied to the clipboard for index 2.
 */
package com.quaberix.flexcoder2.items;

import android.content.ClipData;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.elrorix.chat.Message;
import com.quaberix.flexcoder2.interfaces.ChoiceListener;

final class ItemMenuListener implements ChoiceListener {
    final int position;
    final ChatView chatView;

    ItemMenuListener(ChatView chatView, int position) {
        this.chatView = chatView;
        this.position = position;
    }

    @Override
    public final void onChoice(int index, String label) {
        Message message = (Message) chatView.adapter.getItem(position);
        // Nothing happens when the adapter returns null for this position.
        if (message != null) {
            if (index == 0) {
                chatView.deleteMessage(message);
            } else if (index == 1) {
                chatView.setPendingMessage(message);
            } else if (index == 2) {
                // Before Honeycomb only the legacy text ClipboardManager exists, so setText is
                // used. Newer versions set an unlabelled plain-text ClipData and show a short
                // toast, which appears only on that path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ((ClipboardManager) WidgetBase.appContext.getSystemService("clipboard")).setText(message.getValue());
                } else {
                    ((android.content.ClipboardManager) WidgetBase.appContext.getSystemService("clipboard")).setPrimaryClip(
                            ClipData.newPlainText("", message.getValue())
                    );
                    Toast.makeText(WidgetBase.appContext, "Kopyaland\u0131", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
