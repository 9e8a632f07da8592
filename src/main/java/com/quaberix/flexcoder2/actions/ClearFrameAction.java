/*
 * Empties the stack of the frame-layout widget bound to Source, then fires onClearFrame on that
 * widget. Other widget types are ignored, and null is always returned.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.IndexStackItem;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class ClearFrameAction extends Action {
    private static String sourceKey = "Source";

    public ClearFrameAction(Context context) {
        super(context, 0, Action.TYPE_CLEAR_FRAME);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getInput(sourceKey);
            if (binding != null) {
                WidgetBase source = binding.getObject();
                if (source != null) {
                    // Only the frame-layout type string admits the IndexStackItem cast, and the
                    // event fires after clearStack, so its handlers run against an already emptied
                    // stack.
                    if (source.type.compareTo(WidgetBase.TYPE_FRAME_LAYOUT) == 0) {
                        ((IndexStackItem) source).clearStack();
                        ((IndexStackItem) source).fireEvent(EventList.onClearFrame);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed rather than propagated.
            e.printStackTrace();
        }
        return null;
    }
}
