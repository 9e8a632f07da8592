/*
 * Sets the row of the widget bound to Assign from the display value of Source, then initialises
 * that widget; null is always returned.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class SeekRowAction extends Action {
    private static String sourceKey = "Source";
    private static String assignKey = "Assign";

    public SeekRowAction(Context context) {
        super(context, 0, Action.TYPE_SEEK_ROW);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getInput(sourceKey);
            InputBinding assignBinding = getInput(assignKey);
            // An unbound Source passes "" as the row index string.
            String rowIndex = "";
            if (binding != null) {
                rowIndex = binding.getDisplayValue();
            }
            if(assignBinding != null) {
                // If setRowIndexFromString throws, initialize is skipped and the error swallowed.
                assignBinding.getObject().setRowIndexFromString(rowIndex);
                assignBinding.getObject().initialize();
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public String toString() {
        String result = this.displayName;
        // The label shows only the Source binding, not Assign.
        if (result.compareTo("") != 0) {
            InputBinding binding = getInput(sourceKey);
            if(binding != null){
                result = result + " (" + binding.toString() + ")";
            }
        } else {
            result = super.toString();
        }
        return result;
    }
}
