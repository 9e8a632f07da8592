/*
 * Moves the widget bound to Source back to its first row via resetRow, then calls initialize on
 * it. An unbound Source does nothing, and a null widget throws and is swallowed.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class FirstRowAction extends Action {
    private static String sourceKey = "Source";

    public FirstRowAction(Context context) {
        super(context, 0, Action.TYPE_FIRST_ROW);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getInput(sourceKey);
            if (binding != null) {
                binding.getObject().resetRow();
                binding.getObject().initialize();
            }
        } catch (Exception e) {}
        return null;
    }
}
