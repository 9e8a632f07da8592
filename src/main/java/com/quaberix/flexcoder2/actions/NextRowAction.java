/*
 * Moves the Source widget forward one row through nextRow and then calls initialize on it, so
 * initialize always runs after the row has moved.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

/**
 * Calls nextRow and then initialize on the Source widget. Failures are swallowed.
 */
public final class NextRowAction extends Action {
    private static String sourceKey = "Source";

    public NextRowAction(Context context) {
        super(context, 0, Action.TYPE_NEXT_ROW);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getInput(sourceKey);
            if (binding != null) {
                // getObject is called twice without a null check. A binding with no widget throws
                // here, and the catch ends the run with null.
                binding.getObject().nextRow();
                binding.getObject().initialize();
            }
        } catch (Exception e) {}
        return null;
    }
}
